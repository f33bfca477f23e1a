/*
 * Four layout ids, each equal to its R.layout value; wordGeneratorDialog stands for
 * R.layout.word_generator_dialog, and the rest keep the resource name.
 */
package app.res;

import com.bravolor.mainmodel.R;

/** Layouts (R.layout) under the names the code uses. */
public final class LayoutRes {
    public static final int fragment_description = R.layout.fragment_description;
    public static final int fragment_description_web = R.layout.fragment_description_web;
    public static final int fragment_description_audio = R.layout.fragment_description_audio;
    public static final int wordGeneratorDialog = R.layout.word_generator_dialog;

    private LayoutRes() {
    }
}
