/*
 * Shows one dictionary item in a panel. onCreateView reads the item and its note from
 * DictionaryHelper, picks one of three layouts, then decodes, title-highlights and linkifies the
 * description on a background task before posting the text and the scroll restore back to the UI
 * thread. A horizontal RecyclerView of ToolbarItems and a cached popup menu both send taps by
 * numeric id into onMenuItemAction, and bindState looks up the toolbar entries that hold live
 * state again whenever that list is rebuilt. Speech goes through the shared MyTextToSpeech
 * instance, whose callbacks clear the row highlights, and a custom text-selection action mode adds
 * add, share, search and speak actions. spannedDescription survives view recreation so the same
 * item is not decoded twice, and it is cleared before each jump to another item.
 */
package app.description;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.mainmodel.MainActivity;
import com.bravolor.mainmodel.appads.AppAdsLayout;
import com.bravolor.mainmodel.custom.JellyBeanSpanFixTextView;
import com.bravolor.mainmodel.helper.AudioController;
import com.bravolor.mainmodel.helper.DictionaryHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.mainmodel.helper.Prefs;
import com.bravolor.mainmodel.helper.WordGenerator;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import analytics.Analytics;

import app.bookmark.Bookmark;
import app.bookmark.BookmarkDialog;
import app.bookmark.BookmarkEvent;

import app.core.AnalyticsLogger;
import app.core.BaseFragment;
import app.core.Category;
import app.core.DescriptionAdapter;
import app.core.HighlightState;
import app.core.HistoryItem;
import app.core.Item;
import app.core.MenuItems;
import app.core.NoteBar;
import app.core.RelatedBar;
import app.core.ToolbarItem;

import app.dialog.EditDialog;
import app.dialog.HistoryDialog;
import app.dialog.ToolbarDialog;
import app.dialog.WordGeneratorDialog;

import app.graphics.DrawableHelper;

import app.note.Note;
import app.note.NoteDialog;

import app.render.TitleHighlighter;

import app.res.AnimationRes;
import app.res.AnimatorRes;
import app.res.ArrayRes;
import app.res.ColorRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.MenuRes;
import app.res.ResourceIds;

import app.tts.MyTextToSpeech;
import app.tts.TtsEngine;
import app.tts.TtsExtended;
import app.tts.TtsListener;

import app.util.HtmlImageGetter;
import app.util.TaskBase;

import it.sephiroth.android.library.xtooltip.ClosePolicy;
import it.sephiroth.android.library.xtooltip.Tooltip;

import java.util.ArrayList;
import java.util.List;

import media.MediaHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the link, speech, note, edit and toolbar-adapter callbacks itself, so the helpers it
 * creates (Helper.linkify, NoteDialog, EditDialog, DescriptionAdapter, MyTextToSpeech) all call
 * back into this one instance. componentBox is not declared here; it is inherited and used to open
 * items, dispatch analytics events and read the panel's expand state.
 */
public class DescriptionFragment extends BaseFragment implements Helper.LinkListener,
        TtsListener, View.OnClickListener, NoteDialog.NoteListener,
        View.OnLongClickListener, EditDialog.EditListener, DescriptionAdapter.AdapterListener {
    /**
     * Argument key written by newInstance and read in onCreate to recover which item to show,
     * including after the fragment is recreated from its arguments.
     */
    private static String ITEM_ID_KEY = "item_id";
    /**
     * Bundle key for animFinished; onSaveInstanceState always writes true under it and onCreate
     * reads it back.
     */
    private static String ANIM_FINISHED_KEY = "key_anim_finished";

    /**
     * Also forms the per-item preference key for the saved scroll offset, e.g. itemId 37 gives
     * "item_37_scroll_view_y_value".
     */
    private int itemId; // id of the item that we are showing

    DictionaryHelper dataRepo;
    /**
     * Loaded in onCreateView; it stays null when DictionaryHelper.getItem throws an Error, and
     * most handlers below return early in that case.
     */
    Item item;
    /**
     * Built in onCreate only when history is enabled and the history mode is not 2; it is bound to
     * the item and dispatched once, on the first view creation.
     */
    HistoryItem readingHistory;
    /**
     * Current note of the item, or null; replaced by the NoteDialog callbacks at the end of the
     * class and rendered by refreshNoteViews.
     */
    Note note;

    /**
     * Created on every onCreateView and installed as the selection callback; onSettingsChanged
     * uses it to end a running selection mode.
     */
    ActionModeCallback actionCallback;

    TextView titleText;
    JellyBeanSpanFixTextView descriptionText;
    TextView moreText;
    ScrollView scrollLayout;
    NestedScrollView scrollView;
    LinearLayout contentLayout;
    ImageView menuButton;
    ImageView closeButton;
    ImageView expandButton;
    ImageView speakerButton;
    LinearLayout messageLayout;
    WebView webView;
    View categoryButton;
    TextView categoryText;
    LinearLayout firstNoteLayout;
    TextView firstNoteText;
    LinearLayout secondNoteLayout;
    TextView secondNoteText;
    ImageView adsIcon;
    TextView adsTitle;
    TextView adsText;
    ImageView adsInfoButton;
    RecyclerView recyclerView;
    View tooltipAnchor;
    /**
     * True from onCreate until the end of the first onCreateView. While true, reading history is
     * logged and bindState slides the content in; after that, a recreated view gets the horizontal
     * slide-and-fade instead.
     */
    boolean animateIn; // whether to animate in on the first display
    /**
     * When true, the expand button rotations run with zero duration and the recreated-view enter
     * animation is skipped; onCreateView resets it to false at its end.
     */
    boolean skipAnim; // whether to skip animation first time

    DescriptionAdapter adapter; // adapter for the recycler view
    /**
     * The same list instance is handed to DescriptionAdapter, so the toolbar manager clears and
     * refills it in place instead of replacing it; indexOf on it finds the row to notify for each
     * highlight item.
     */
    List items; // items in recycler view
    AudioController audioController;
    RelatedBar relatedBar;
    NoteBar noteBar;
    /**
     * Toolbar entries with ids 5 and 7, found again by bindState; their highlighted flag marks
     * which of title or description is being spoken.
     */
    HighlightState speakTitleItem;
    HighlightState speakDescriptionItem;
    /**
     * Shared speech engine from MyTextToSpeech.Companion.get(); null when prefs report that speech
     * is not available.
     */
    MyTextToSpeech tts;

    AppAdsLayout adLayout;
    FirebaseCrashlytics crashlytics;

    /**
     * Restored from the saved state in onCreate and set to true each time state is saved.
     */
    boolean animFinished;

    /**
     * Popup for the menu button, built once by showMenu and reused; the toolbar manager callbacks
     * set it back to null so the next tap rebuilds it from the new item order.
     */
    PopupMenu popupMenu = null;
    /**
     * Linkified description of the current item. When it is non-null, onCreateView shows it
     * directly instead of decoding again; every path that opens a different item sets it to null
     * first so the next view loads fresh text.
     */
    SpannableString spannedDescription;
    /**
     * Movement method the text view had before LinkMovementMethod replaced it; the selection mode
     * puts it back so dragging selects text instead of following links.
     */
    MovementMethod defaultMovementMethod;
    /**
     * Created on the first copy and reused; it removes itself from the clipboard manager after the
     * first change it sees, so each copy shows one toast.
     */
    ClipboardManager.OnPrimaryClipChangedListener clipListener = null;
    DescriptionFragment.LookupListener lookupListener;
    /**
     * Last touch positions in descriptionText's own coordinates, recorded by its touch listener;
     * searchWord uses the up point, else the down point, to place the tooltip anchor.
     */
    private Point lastTouchUp;
    private Point lastTouchDown;
    
    /**
     * Grows the text by one pixel per call and saves the new size, e.g. 42px becomes 43px.
     * getTextSize returns pixels, which is why the unit here is COMPLEX_UNIT_PX and why the saved
     * value is applied back in pixels in onCreateView.
     */
    private void enlargeText() {
        descriptionText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                descriptionText.getTextSize() + 1);

        Prefs.saveTextSize(
                getActivity(),
                descriptionText.getTextSize()
        );
    }
    
    /**
     * Play button handler of the audio layout; the view argument is not needed because the asset
     * is chosen from item.id.
     */
    private void onPlayClick(final View v) {
        playAudio();
    }
    
    /**
     * On ACTION_UP it stores the current scroll offset under the per-item key that
     * restoreScrollPosition later reads. It returns false so the scroll view still handles the
     * touch and scrolling keeps working.
     */
    private boolean saveScrollPosition(View v, MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP && getContext() != null) {
            // save the scroll position of the item
            String key = String.format("item_%s_scroll_view_y_value", Integer.valueOf(itemId));
            Prefs.putInt(getContext(), key, scrollView.getScrollY());
        }
        return false;
    }
    
    /**
     * Called on the UI thread after a speech error; it clears both speech highlights.
     */
    private void onTtsFinished() {
        resetHighlights(7);
    }

    /**
     * Asks componentBox to reload the item by id; reached through scheduleReload from the item
     * change callbacks.
     */
    private void reloadCurrentItem() {
        componentBox.reloadItem(item.id);
    }
    
    /**
     * Works as a toggle: a tap while speech is playing stops it and clears highlights. With no
     * selection the whole text is spoken in the given language. With a selection and
     * single-language mode, only the selection is spoken in the first language. Without an anchor
     * the whole text goes to the first language. Otherwise a popup lets the user pick which
     * language reads the selection.
     */
    private void speakText(
            String text,
            TtsEngine.Language code,
            View anchor) {
        if (tts != null && tts.isSpeaking()) {
            tts.stop();
            resetHighlights(2);
            return;
        }

        // Start equal to end means nothing is selected (also when both are -1), so the text
        // argument is used as it is.
        if (descriptionText.getSelectionStart() == descriptionText.getSelectionEnd()) {
            speakWithLanguage(null, code, text);
            return;
        }
        if (Prefs.isSingleLanguage(getActivity())) {
            String selection = descriptionText.getText().toString().substring(
                    descriptionText.getSelectionStart(),
                    descriptionText.getSelectionEnd()
            );

            speakWithLanguage(null, TtsEngine.Language.FIRST_LANG, selection);
            return;
        }
        if (anchor == null) {
            speakWithLanguage(null, TtsEngine.Language.FIRST_LANG, text);
            return;
        }
        
        // Local popup that shadows the popupMenu field; the cached main menu is left untouched.
        PopupMenu popupMenu = new PopupMenu(getActivity(), anchor);
        popupMenu.getMenuInflater()
                .inflate(MenuRes.tts_language_popup, popupMenu.getMenu());
        
        // The first two entries of the inflated menu are relabelled with the configured language
        // names and icons from prefs, so the popup always shows the user's current pair.
        if (popupMenu.getMenu().getItem(0) != null) {
            popupMenu.getMenu().getItem(0)
                    .setTitle(Prefs.getFirstLanguageName(getContext()));
            popupMenu.getMenu().getItem(0)
                    .setIcon(DrawableHelper.get(getContext(), Prefs.getFirstLanguageIcon(getContext())));
        }
        if (popupMenu.getMenu().getItem(1) != null) {
            popupMenu.getMenu().getItem(1)
                    .setTitle(Prefs.getSecondLanguageName(getContext()));
            popupMenu.getMenu().getItem(1)
                    .setIcon(DrawableHelper.get(getContext(), Prefs.getSecondLanguageIcon(getContext())));
        }

        Helper.forceShowIcons(popupMenu);

        popupMenu.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // The selection is read when an entry is tapped, not when the popup opens,
                        // so it reflects the text view's state at that moment. The first_language
                        // id picks the first language and any other entry picks the second.
                        String selection =
                                descriptionText.getText().toString().substring(
                                        descriptionText.getSelectionStart(),
                                        descriptionText.getSelectionEnd()
                                );
                        if (menuItem.getItemId() == IdRes.first_language) {
                            speakWithLanguage(null, TtsEngine.Language.FIRST_LANG, selection);
                            popupMenu.dismiss();
                        } else {
                            speakWithLanguage(null, TtsEngine.Language.SECOND_LANG, selection);
                            popupMenu.dismiss();
                        }
                        Analytics.log(
                                Analytics.Screen.PAGE_DESCRIPTION,
                                Analytics.Event.TTS,
                                getContext()
                        );
                        // Returning false leaves the click unconsumed; the popup was already
                        // dismissed explicitly above.
                        return false;
                    }
                }
        );

        popupMenu.show();
    }
    
    /**
     * Speaks descriptionText in the item's other language. It marks the toolbar item with id 7
     * (speakDescriptionItem) as active and clears id 5. Its row view becomes the anchor for the
     * language popup.
     */
    private void speakDescription() {
        View view = null;
        if (adapter != null) {
            if (speakTitleItem != null) {
                speakTitleItem.setHighlighted(false);
                int position = items.indexOf(speakTitleItem);
                if (position > -1) {
                    adapter.notifyItemChanged(position);
                }
            }
            if (speakDescriptionItem != null) {
                speakDescriptionItem.setHighlighted(true);
                int position = items.indexOf(speakDescriptionItem);
                if (position > -1) {
                    adapter.notifyItemChanged(position);
                    // findViewHolderForAdapterPosition returns null when the row is not laid out,
                    // for example when it is scrolled off screen. Then there is no anchor.
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    view = holder != null ? holder.itemView : null;
                }
            }
        }
        
        // The description is read in the language opposite to the title: languageIndex 0 gives
        // SECOND_LANG here, while speakTitle gives FIRST_LANG for the same item. The analytics
        // event below is logged on every call, also when the call only stops running speech.
        this.speakText(
                descriptionText.getText().toString(),
                (item.languageIndex == 0)
                        ? TtsEngine.Language.SECOND_LANG : TtsEngine.Language.FIRST_LANG,
                view
        );
        Analytics.log(
                Analytics.Screen.PAGE_DESCRIPTION,
                Analytics.Event.TTS,
                getContext()
        );
    }
    
    /**
     * Speaks the title in its own language. This is the mirror of speakDescription: id 5 is
     * highlighted, id 7 is cleared, and the language choice is reversed.
     */
    private void speakTitle() {
        View view = null;
        if (adapter != null) {
            if (speakTitleItem != null) {
                speakTitleItem.setHighlighted(true);
                int position = items.indexOf(speakTitleItem);
                if (position > -1) {
                    adapter.notifyItemChanged(position);
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    view = holder != null ? holder.itemView : null;
                }
            }
            if (speakDescriptionItem != null) {
                speakDescriptionItem.setHighlighted(false);
                int position = items.indexOf(speakDescriptionItem);
                if (position > -1) {
                    adapter.notifyItemChanged(position);
                }
            }
        }
        // Same routing as speakDescription with the title text; for example languageIndex 1 speaks
        // the title in SECOND_LANG, and the anchor, if any, is the title row.
        this.speakText(
                item.title,
                (item.languageIndex == 0)
                        ? TtsEngine.Language.FIRST_LANG : TtsEngine.Language.SECOND_LANG,
                view
        );
        Analytics.log(
                Analytics.Screen.PAGE_DESCRIPTION,
                Analytics.Event.TTS,
                getContext()
        );
    }

    /**
     * The id goes into the arguments bundle rather than a field so it survives the system
     * recreating the fragment; onCreate reads it back.
     */
    public static DescriptionFragment newInstance(int id) {
        DescriptionFragment df = new DescriptionFragment();
        Bundle args = new Bundle();
        args.putInt(ITEM_ID_KEY, id);
        df.setArguments(args);
        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is reset on each creation: animateIn true makes the first view run the content
        // slide-in, and skipAnim false lets the expand rotations animate.
        crashlytics = FirebaseCrashlytics.getInstance();
        this.animateIn = true;
        this.skipAnim = false;
        this.dataRepo = DictionaryHelper.getInstance(getActivity(), null);
        this.animFinished = false;

        if (savedInstanceState != null) {
            this.animFinished = savedInstanceState.getBoolean(ANIM_FINISHED_KEY);
        }
        if (getArguments() != null) {
            this.itemId = getArguments().getInt(ITEM_ID_KEY);
            // Reading history is prepared here and sent later in onCreateView, once the item is
            // loaded and can be bound. The timestamp is in whole seconds: milliseconds divided by
            // 1000, then cast to int.
            if (Prefs.isHistoryEnabled(getContext())
                    && Prefs.getHistoryMode(getContext()) != 2
            ) {
                int count = (int) dataRepo.getLookupCount(itemId);

                readingHistory = new HistoryItem();
                readingHistory.lookupCount = count;
                readingHistory.timestamp = (int) (System.currentTimeMillis() / 1000);
            }
        }

        // When speech is available the shared engine is taken and its state forced to STOP, and
        // any speech left over from a previous page is stopped below before the new view exists.
        if (Prefs.isTtsAvailable(getActivity())) {
            Prefs.getFirstLanguageCode(getActivity());
            Prefs.getSecondLanguageCode(getActivity());
            tts = MyTextToSpeech.Companion.get();
            TtsExtended.sState = TtsExtended.State.STOP;
        }
        if (tts != null) {
            tts.stop();
            resetHighlights(1);
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only the description_enter transition is loaded here, with an empty listener; every
        // other transition value goes to the default handling.
        if (nextAnim == AnimatorRes.description_enter) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });
            return animation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // load the item and its note
        try {
            // Only Error is caught, so on such a failure item stays null and the view is returned
            // early below with nothing bound to an item; exceptions are not caught here.
            item = dataRepo.getItem(itemId, true, true);
        } catch (Error e) {
            // ignored
        }

        try {
            note = dataRepo.getNote(itemId);
        } catch (Error er) {
            // ignored
        }

        View view;

        // inflate layout
        String packageName = "com.example";
        if (getActivity() != null && getActivity().getApplicationContext() != null) {
            packageName = getActivity().getApplicationContext().getPackageName();
        }
        // Layout is chosen by application package: one package gets the WebView layout, whose
        // description is stored as JSON, another gets the audio layout with a play button, and all
        // others get the plain text layout.
        if (packageName.equals("com.sampledict.russiancities")) {
            view = inflater.inflate(LayoutRes.fragment_description_web,
                    container, false);
        } else if (packageName.equals("info.sampledev.azerbaijanienglishphrasebook")) {
            view = inflater.inflate(LayoutRes.fragment_description_audio,
                    container, false);

            View play = view.findViewById(IdRes.play_button);
            play.setOnClickListener(v -> onPlayClick(v));
        } else {
            view = inflater.inflate(LayoutRes.fragment_description,
                    container, false);
        }

        // bind views
        recyclerView = view.findViewById(IdRes.toolbar_recycler);
        tooltipAnchor = view.findViewById(IdRes.tooltip_anchor);
        closeButton = view.findViewById(IdRes.close_button);
        expandButton = view.findViewById(IdRes.expand_button);
        menuButton = view.findViewById(IdRes.menu_button);
        speakerButton = view.findViewById(IdRes.speaker_button);
        titleText = view.findViewById(IdRes.title_text);
        descriptionText = view.findViewById(IdRes.description_text);
        scrollLayout = view.findViewById(IdRes.scroll_layout);
        scrollView = view.findViewById(IdRes.nested_scroll);
        moreText = view.findViewById(IdRes.more_text);
        // Saves the scroll offset whenever a touch on the scroll view ends.
        scrollView.setOnTouchListener(
                (v, event) -> saveScrollPosition(v, event)
        );

        // webView exists only in the web layout and is null otherwise; JavaScript is switched off
        // before any HTML is loaded into it.
        webView = view.findViewById(IdRes.web_view);
        if (webView != null) {
            WebSettings ws = webView.getSettings();
            ws.setJavaScriptEnabled(false);
        }

        contentLayout = view.findViewById(IdRes.content_layout);
        messageLayout = view.findViewById(IdRes.message_layout);
        categoryButton = view.findViewById(IdRes.category_button);
        categoryText = view.findViewById(IdRes.category_text);
        firstNoteLayout = view.findViewById(IdRes.note_first_layout);
        secondNoteLayout = view.findViewById(IdRes.note_second_layout);
        firstNoteText = view.findViewById(IdRes.note_first_text);
        secondNoteText = view.findViewById(IdRes.note_second_text);
        adLayout = view.findViewById(IdRes.app_ads_layout);
        adsIcon = view.findViewById(IdRes.ads_icon);
        adsTitle = view.findViewById(IdRes.ads_title);
        adsText = view.findViewById(IdRes.ads_text);
        adsInfoButton = view.findViewById(IdRes.ads_info);

        // Ad listeners are attached before the null-item check, so the ad views respond even when
        // the item failed to load.
        adLayout.setOnClickListener(this);
        adsInfoButton.setOnClickListener(this);
        
        // Without an item the view is returned with only the views bound: no toolbar adapter, no
        // text, no animation and no speech listener.
        if (item == null) {
            return view;
        }
        // -- log reading history if necessary
        if (readingHistory != null && animateIn) {
            readingHistory.bind(item);
            if (componentBox != null) {
                componentBox.dispatchEvent(
                        new AnalyticsLogger.HistoryEvent(-1, readingHistory)
                );
            }
        }
        // -- add long click event to note views
        firstNoteLayout.setOnLongClickListener(this);
        secondNoteLayout.setOnLongClickListener(this);
        // -- hide ad space from beginning
        adLayout.setVisibility(View.GONE);
        // noteBar is still null at this point, so this call only sets the two note layouts;
        // bindState refreshes the toolbar row later.
        refreshNoteViews();
        // -- bind category
        if (Prefs.isCategoryEnabled(getActivity())
            && item != null && item.category != null) {
            categoryButton.setVisibility(View.VISIBLE);
            categoryButton.setOnClickListener(this);
            categoryText.setText(item.category.name);
        } else {
            categoryButton.setVisibility(View.GONE);
        }

        // The single-argument setTextAppearance exists from API 23 (M); older versions need the
        // context overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (descriptionText != null) {
                descriptionText.setTextAppearance(Prefs.getTextAppearance(getActivity()));
            }
        } else {
            if (descriptionText != null) {
                descriptionText.setTextAppearance(
                        getActivity(),
                        Prefs.getTextAppearance(getActivity())
                );
            }
        }
        // A positive saved size (in pixels, from enlargeText or shrinkText) overrides the size
        // that came with the text appearance; zero or negative keeps the appearance size.
        if (Prefs.getTextSize(getActivity()) > 0) {
            if (descriptionText != null) {
                descriptionText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        Prefs.getTextSize(getActivity())
                );
            }
        }
        // The speaker icon shows the flag of the item's language: languageIndex 0 uses the first
        // language icon, 1 the second, and any other value keeps the layout's default image.
        if (Prefs.isSpeakerEnabled(getActivity())) {
            speakerButton.setVisibility(View.VISIBLE);
            if (item != null) {
                int code = item.languageIndex;

                try {
                    if (code == 0) {
                        speakerButton.setImageDrawable(
                                DrawableHelper.get(getContext(),
                                        Prefs.getFirstLanguageIcon(getContext())
                                )
                        );
                    } else if (code == 1) {
                        speakerButton.setImageDrawable(
                                DrawableHelper.get(getContext(),
                                        Prefs.getSecondLanguageIcon(getContext())
                                )
                        );
                    }
                } catch (Exception ignored) {
                    // ignored
                }
            }
        }

        closeButton.setOnClickListener(this);
        expandButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        // set layout manager and adapter
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.HORIZONTAL,
                false
        );
        // Horizontal layout, not reversed, so toolbar entries run left to right in list order.
        recyclerView.setLayoutManager(mLayoutManager);

        // Toolbar entries come from MenuItems; the adapter receives the same list object, which
        // showToolbarManager later refills in place.
        items = MenuItems.getItems(getActivity());
        adapter = new DescriptionAdapter(getContext(), this, items);
        recyclerView.setAdapter(adapter);

        // These are static fields, so the latest view and activity are used by the background
        // highlighter and the selection actions. onDestroy clears them.
        SelectionHolder.hostActivity = getActivity();
        SelectionHolder.selectionView = descriptionText;
        
        // Must run after items and adapter are set, because it searches items for the stateful
        // entries and notifies the adapter.
        bindState();

        // If the panel was left maximized, the expand arrow is rotated to match the restored
        // state.
        if (componentBox.isDescriptionMaximized()) {
            animateExpand();
        }

        if (descriptionText != null) {
            // get saved default movement method
            defaultMovementMethod = descriptionText.getMovementMethod();
        }
        if (descriptionText != null) {
            // set linkable default movement method
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // set word title if item is not null
        if (item != null) {
            // The title is kept INVISIBLE until the posted runnable runs after layout, because
            // getLineCount is only valid once the view has been measured; this avoids a flash of
            // the unclipped title.
            titleText.setText(Html.fromHtml(item.title, new HtmlImageGetter(), null));
            titleText.setVisibility(View.INVISIBLE);
            titleText.post(new Runnable() {
                @Override
                public void run() {
                    // limit the title to two lines and show the full title below if it is longer
                    if (titleText == null || moreText == null || getActivity() == null) {
                        return;
                    }
                    // The line count is read before setMaxLines(2), so it reflects the full title.
                    // Example: a title wrapping to 3 lines is clipped to 2, and if the show-more
                    // pref is on, the full title also appears in moreText.
                    int lineCount = titleText.getLineCount();
                    titleText.setVisibility(View.VISIBLE);
                    titleText.setMaxLines(2);
                    if (lineCount > 2) {
                        if (Prefs.isShowMoreEnabled(getContext())) {
                            moreText.setVisibility(View.VISIBLE);
                            moreText.setText(
                                    Html.fromHtml(
                                            item.title,
                                            new HtmlImageGetter(),
                                            null
                                    )
                            );
                        }
                    }
                }
            });
            // load description
            AsyncTask loadDescription = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    return processDescription((String[]) objects);
                }
                protected Void processDescription(String... strings) {
                    // return if activity is null
                    if (getActivity() == null) {
                        // cancel task and finish execution if cancelled
                        cancel(true);
                        return null;
                    }
                    
                    String description = "";

                    // The stored bytes are used as they are when decoding is off or the item is
                    // marked encrypted or compressed; otherwise Helper.decodeContent runs. A
                    // decode failure leaves the description empty and records the item id with the
                    // error message in Crashlytics.
                    if (!Prefs.isDecodeEnabled(getActivity())
                            || item.isEncrypted
                            || item.isCompressed
                    ) {
                        description = new String(item.contentBytes);
                    } else {
                        try {
                            description = Helper.decodeContent(item.contentBytes);
                        } catch (Exception e) {
                            crashlytics.recordException(
                                    new RuntimeException("itemid:" + item.id + ". "
                                            + e.getMessage())
                            );
                        }
                    }
                    // highlight the title in the description
                    try {
                        // TitleHighlighter is built from the static hostActivity set in
                        // onCreateView just before this task started. Blank text is left as is,
                        // and any failure keeps the unhighlighted text.
                        TitleHighlighter highlighter = new TitleHighlighter(
                                SelectionHolder.hostActivity
                        );
                        if (!description.trim().isEmpty()) {
                            description = highlighter.highlight(
                                    item.title, description
                            );
                        }
                    } catch (Exception ignored) {
                        // ignored
                    }
                    // The text path runs for every package except the web-layout one, and also
                    // when the activity is already gone; the activity checks are repeated because
                    // the fragment can be detached while this runs.
                    if (getActivity() == null || getActivity().getApplicationContext() == null
                        || !getActivity().getApplicationContext().getPackageName().equals("com.sampledict.russiancities")
                    ) {
                        item.description = description;
                        if (getActivity() == null) {
                            return null;
                        }
                        Spanned descriptionSpanned =
                                Html.fromHtml(
                                        description,
                                        new HtmlImageGetter(),
                                        null
                                );
                        // Fallback link color used when reading the color resource throws.
                        int color = 0xFF0000FF;
                        try {
                            color = Helper.getColor(getActivity(), ColorRes.link_color);
                        } catch (Exception ignored) {
                            // ignored
                        }
                        // Passing this fragment as the listener routes taps on generated links to
                        // onLinkClick.
                        spannedDescription = Helper.linkify(
                                descriptionText,
                                descriptionSpanned, color,
                                DescriptionFragment.this
                        );
                        // shareText is the plain form of exactly what descriptionText shows, so
                        // selection offsets from the text view index into it correctly;
                        // shareSelection and the action mode rely on that.
                        item.shareText = spannedDescription.toString();
                        if (getActivity() == null) {
                            return null;
                        }
                        try {
                            // Both runnables are queued on the UI thread in order, so the text is
                            // set before the scroll restore is posted; posting again from there
                            // waits for the new text to be laid out, so scrollTo has height to
                            // move into.
                            getActivity().runOnUiThread(() -> setDescriptionText());
                        } catch (Exception ignored) {
                            // ignored
                        }
                        getActivity().runOnUiThread(() -> postRestore());
                    } else {
                        try {
                            // The web layout's content is a JSON object: "description" holds the
                            // HTML for the WebView and "share_description" the plain text used for
                            // sharing and copying. A parse failure is only printed and leaves the
                            // panel empty.
                            JSONObject obj = new JSONObject(description);
                            String html = obj.getString("description");
                            item.shareText = obj.getString("share_description");
                            // Setting spannedDescription here means a recreated view takes the
                            // reuse branch below and shows this plain text, without calling
                            // loadHtml again.
                            spannedDescription = new SpannableString(item.shareText);
                            getActivity().runOnUiThread(
                                    () -> loadHtml(html)
                            );
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                }

                private void loadHtml(String description) {
                    try {
                        if (webView != null) {
                            // Loaded with no base URL or history URL, as UTF-8 HTML.
                            webView.loadDataWithBaseURL(
                                    null,
                                    description,
                                    "text/html",
                                    "utf-8",
                                    null
                            );
                        }
                    } catch (Exception e) {
                        crashlytics.recordException(e);
                        e.printStackTrace();
                    }
                }

                private void setDescriptionText() {
                    try {
                        descriptionText.setText(
                                spannedDescription
                        );
                    } catch (Exception e) {
                        crashlytics.recordException(e);
                        e.printStackTrace();
                    }
                }

                private void postRestore() {
                    try {
                        descriptionText.post(
                                () -> restoreScrollPosition()
                        );
                    } catch(Exception ignored) {
                        ignored.printStackTrace();
                    }
                }

                private void restoreScrollPosition() {
                    // restore saved scroll position
                    String key =
                            String.format("item_%s_scroll_view_y_value", Integer.valueOf(itemId));
                    int position = Prefs.getInt(
                            getContext(),
                            key,
                            0
                    );
                    // The default of 0 means no offset was saved, so nothing is moved. Otherwise
                    // the view jumps to the top first and then to the stored y, e.g. a saved 640
                    // ends at 640 whatever the previous position.
                    if (position > 0) {
                        scrollView.fullScroll(View.FOCUS_UP);
                        scrollView.scrollTo(0, position);
                    }
                }
            };
            // A recreated view of the same item shows the already loaded text again and only
            // fills in shareText if it is missing.
            if (spannedDescription == null) {
                // load description
                loadDescription.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                // set share text from the already loaded description
                if (item.shareText == null || item.shareText.isEmpty()) {
                    item.shareText = spannedDescription.toString();
                }
                if (descriptionText != null) {
                    descriptionText.setText(spannedDescription);
                }
            }
        }
        // dont animate if we have already animated
        if (!animateIn && !skipAnim) {
            AnimatorSet enterAnimation = new AnimatorSet();
            // set start and end values
            ObjectAnimator slide = ObjectAnimator.ofFloat(
                    view, "translationX", -400, 0
            );
            // set start and end values
            ObjectAnimator fade = ObjectAnimator.ofFloat(
                    view, "alpha", 0, 1
            );
            // play together
            enterAnimation.play(slide).with(fade);
            // set duration
            enterAnimation.setDuration(200);
            // start animation
            enterAnimation.start();
        }
        // we can now reset this value since it is no longer used
        skipAnim = false;
        // we can now reset this value since it is no longer used
        animateIn = false;
        // binding copy action-mode
        actionCallback = new ActionModeCallback();
        // The custom callback replaces the system selection menu with the actions in
        // ActionModeCallback.
        if (descriptionText != null) {
            descriptionText.setCustomSelectionActionModeCallback(
                    actionCallback
            );
        }
        if (descriptionText != null) {
            // Touch points are stored for searchWord, and lifting a finger stops speech through
            // componentBox. Returning false keeps link taps and text selection working.
            descriptionText.setOnTouchListener(
                    new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (
                                    event.getAction() == MotionEvent.ACTION_UP
                            ) {
                                int x = (int) event.getX();
                                int y = (int) event.getY();

                                lastTouchUp = new Point(x, y);

                                stopSpeechIfPlaying();
                            } else if (
                                    event.getAction() == MotionEvent.ACTION_DOWN
                            ) {
                                int x = (int) event.getX();
                                int y = (int) event.getY();

                                lastTouchDown = new Point(x, y);
                            }
                            return false;
                        }
                    }
            );
        }

        Log.v(
                "tracerenginetts:",
                "tracerenginetts: " + "onCreateView:" + (tts == null)
        );
        // Registers this fragment for speech callbacks so completion and errors clear the
        // highlights here.
        if (tts != null) {
            tts.setListener(this);
        }
        return view;
    }

    /**
     * Any open selection mode is ended first, because its menu was built from the previous
     * settings.
     */
    @Override
    public void onSettingsChanged() {
        // clear action mode if present
        if (actionCallback != null) {
            actionCallback.finishActionMode();
        }

        if (item == null || audioController == null || adapter == null) {
            return;
        }

        // Download state, toolbar rows, bookmarks and notes are resynced before the text style is
        // refreshed.
        audioController.setDownloaded(item.downloadStatus == 1);

        adapter.notifyDataSetChanged();

        refreshRelatedBar();
        refreshNoteViews();
        if (descriptionText != null) {
            // Colors are captured before and reapplied after setTextAppearance so an appearance
            // change does not replace the current text color. The appearance is reapplied only
            // when the saved size is negative; a positive size was applied in onCreateView and a
            // size of 0 triggers neither.
            ColorStateList c = descriptionText.getTextColors();

            if (Prefs.getTextSize(getActivity()) < 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    descriptionText.setTextAppearance(
                            Prefs.getTextAppearance(getActivity())
                    );
                } else {
                    descriptionText.setTextAppearance(
                            getActivity(),
                            Prefs.getTextAppearance(getActivity())
                    );
                }
            }
            descriptionText.setTextColor(c);
        }
    }

    private void stopSpeechIfPlaying() {
        if (componentBox != null
                && componentBox.isSpeaking()) {
            componentBox.stopSpeech();
        }
    }

    /**
     * TaskBase subclass: generateId runs on a worker thread through doInBackground, and onResult
     * runs on the UI thread through onPostExecute. The string result is always null; the answer
     * travels in generatedId.
     */
    private void loadNextItem() {
        // log next item
        Analytics.log(
                Analytics.Screen.PAGE_DESCRIPTION,
                Analytics.Event.NEXT,
                getContext()
        );

        new TaskBase() {
            int generatedId;

            protected String generateId(String... strings) {
                generatedId = WordGenerator.generate(
                        getContext(),
                        item.id,
                        WordGeneratorDialog.GeneratorType.TYPE_NEXT
                );
                return null;
            }

            protected void onResult(String string) {
                // An id below 1 means the generator found nothing after this item, so a toast is
                // shown; otherwise the cached description is dropped and the new item opens.
                if (generatedId < 1) {
                    if (getContext() != null) {
                        // show a message
                        Toast.makeText(
                                getContext(),
                                ResourceIds.no_next_item,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                } else {
                    spannedDescription = null;
                    if (componentBox != null) {
                        componentBox.openItem(generatedId);
                    }
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return generateId((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object result) {
                onResult((String) result);
            }
        }.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{""}
        );
    }
    /**
     * Same flow as loadNextItem with the previous-item generator; a hit opens with ENTER_FROM_LEFT
     * so the slide direction matches going back.
     */
    private void loadPreviousItem() {
        // log previous item
        Analytics.log(
                Analytics.Screen.PAGE_DESCRIPTION,
                Analytics.Event.PREVIOUS,
                getContext()
        );

        new TaskBase() {
            int generatedId;

            protected String generateId(String... strings) {
                generatedId = WordGenerator.generate(
                        getContext(),
                        item.id,
                        WordGeneratorDialog.GeneratorType.TYPE_PREVIOUS
                );
                return null;
            }

            protected void onResult(String string) {
                if (generatedId < 1) {
                    if (getContext() != null) {
                        // show a message
                        Toast.makeText(
                                getContext(),
                                ResourceIds.no_previous_item,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                } else {
                    spannedDescription = null;
                    if (componentBox != null) {
                        componentBox.showItemWithDirection(
                                generatedId,
                                MainActivity.SlideDirection.ENTER_FROM_LEFT
                        );
                    }
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return generateId((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object result) {
                onResult((String) result);
            }
        }.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                new String[]{""}
        );
    }

    // reload the current item through the component box
    private void scheduleReload() {
        // The reload is queued through componentBox.runAction rather than run directly.
        componentBox.runAction(() -> reloadCurrentItem(), false);
    }

    /**
     * Expanded state lives in componentBox; the arrow turns 0 to 180 degrees on expand and 180 to
     * 360 on collapse, so it ends in the matching orientation.
     */
    private void toggleExpanded() {
        // check component box and return
        if (componentBox == null) {
            return;
        }

        // check expand state
        if (componentBox.isDescriptionMaximized()) {
            componentBox.minimizeDescription();
            animateCollapse();
        } else {
            componentBox.expandDescription();
            animateExpand();
        }
    }

    /**
     * With a selection, Helper.share gets the selection offsets into shareText. Without one, -1,-1
     * is passed with a composed text: category on and present with title-in-share gives
     * "title\ncategory\n\ntext", e.g. "cat\nAnimals\n\na pet"; without a category,
     * "title\n\ntext"; with title-in-share off, only the text.
     */
    private void shareSelection() {
        if (descriptionText != null
            && descriptionText.getSelectionStart()
            != descriptionText.getSelectionEnd()
        ) {
            Helper.share(
                    item.shareText,
                    descriptionText.getSelectionStart(),
                    descriptionText.getSelectionEnd(),
                    getActivity()
            );
            Analytics.log(
                    Analytics.Screen.PAGE_DESCRIPTION,
                    Analytics.Event.SHARE_TEXT,
                    getContext()
            );
        } else {
            // no selection
            Helper.share(
                    (
                            Prefs.isCategoryEnabled(getActivity())
                            && item.category != null
                    )
                            ? (
                                    Prefs.isTitleInShare(getActivity())
                                            ? item.title
                                            + "\n"
                                            + item.category.name
                                            + "\n\n"
                                            + item.shareText : item.shareText
                                    ) : Prefs.isTitleInShare(getActivity())
                                    ? item.title + "\n\n"
                                    + item.shareText : item.shareText,
                    -1, -1,
                    getActivity()
            );
            Analytics.log(
                    Analytics.Screen.PAGE_DESCRIPTION,
                    Analytics.Event.SHARE_TEXT,
                    getContext()
            );
        }
    }

    /**
     * Cancelable dialog showing the ads policy; only confirming with OK loads an ad.
     */
    private void showPolicyDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getContext());
        builder.setMessage(ResourceIds.ads_policy);
        builder.setCancelable(true);
        builder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (adLayout != null) {
                            adLayout.load();
                        }
                    }
                }
        );

        builder.show();
    }

    /**
     * The dialog gets an array holding one item id in ADD_ITEM mode, and componentBox observes its
     * lifecycle. It is shown only while the activity is not finishing, but the analytics event
     * below is logged either way.
     */
    private void showBookmarkDialog() {
        // create new bookmark dialog for the current item
        BookmarkDialog dialog = BookmarkDialog.newInstance(
                new int[] {
                        item.id
                }, BookmarkDialog.Mode.ADD_ITEM
        );

        dialog.getLifecycle().addObserver(componentBox);
        dialog.getLifecycle().addObserver(componentBox);
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "bookmark_dialog");
            } catch (Exception e) {
                e.printStackTrace();
                crashlytics.recordException(e);
            }
        }
        Analytics.log(
                Analytics.Screen.PAGE_DESCRIPTION,
                Analytics.Event.BOOKMARK_MANAGER,
                getContext()
        );
    }

    /**
     * The three word-generator dialogs share the tag "word_generator_manager" and differ only in
     * generator type; each is skipped when the activity is finishing, and a failed show is
     * recorded in Crashlytics.
     */
    private void showNextWordGenerator() {
        // create new word generator dialog for the current item
        WordGeneratorDialog dialog =
                WordGeneratorDialog.newInstance(item.id, WordGeneratorDialog.GeneratorType.TYPE_NEXT);

        dialog.getLifecycle().addObserver(componentBox);
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "word_generator_manager");
            } catch (Exception e) {
                crashlytics.recordException(e);
            }
        }
    }

    /**
     * This fragment is set as NoteListener, so the dialog's add, edit, remove and delete results
     * come back to the note callbacks near the end of the class.
     */
    private void showNoteManager() {
        // create new note dialog for the current item
        NoteDialog dialog = NoteDialog.newInstance(item.id);

        // add note listener and show dialog
        dialog.getLifecycle().addObserver(componentBox);
        dialog.setNoteListener(this);
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "note_manager");
            } catch (Exception e) {
                crashlytics.recordException(e);
            }
        }
        Analytics.log(
                Analytics.Screen.PAGE_DESCRIPTION,
                Analytics.Event.NOTE_MANAGER,
                getContext()
        );
    }

    private void showPreviousWordGenerator() {
        // create new word generator dialog for the current item
        WordGeneratorDialog dialog =
                WordGeneratorDialog.newInstance(
                        item.id,
                        WordGeneratorDialog.GeneratorType.TYPE_PREVIOUS
                );
        dialog.getLifecycle().addObserver(componentBox);
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "word_generator_manager");
            } catch (Exception e) {
                crashlytics.recordException(e);
            }
        }
    }

    private void showRandomWordGenerator() {
        // create new word generator dialog for the current item
        WordGeneratorDialog dialog =
                WordGeneratorDialog.newInstance(item.id, WordGeneratorDialog.GeneratorType.TYPE_RANDOM);

        dialog.getLifecycle().addObserver(componentBox);
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "word_generator_manager");
            } catch (Exception e) {
                crashlytics.recordException(e);
            }
        }
    }

    /**
     * text is a string resource id. The tooltip sits above the anchor with an arrow and an
     * overlay, and a touch anywhere closes it and consumes that touch.
     */
    private void showTooltip(View anchor, int text) {
        if (getActivity() == null) {
            return;
        }
        Tooltip tooltip = new Tooltip.Builder(getContext())
                .anchor(anchor, 0, 0, true)
                .closePolicy(ClosePolicy.Companion.getTOUCH_ANYWHERE_CONSUME())
                .text(text)
                .maxWidth(500).arrow(true)
                .overlay(true)
                .styleId(AnimationRes.tooltip_style)
                .create();
        tooltip.show(anchor, Tooltip.Gravity.TOP, true);
    }

    /**
     * The popup is built only when the cached one is null, and the same instance is shown on later
     * taps. The toolbar manager entry opens its dialog; any other entry goes to onMenuItemAction
     * with a fresh ToolbarItem and a null anchor, which also skips the first-use tooltip.
     */
    private void showMenu() {
        boolean recreate = false;
        if (popupMenu == null) {
            recreate = true;
        }
        if (recreate) {
            popupMenu = new PopupMenu(getContext(), menuButton, Gravity.CENTER);
            popupMenu.setOnMenuItemClickListener(
                    new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (menuItem.getItemId() == IdRes.toolbar_manager) {
                                showToolbarManager();
                            } else {
                                onMenuItemAction(new ToolbarItem(menuItem.getItemId()), null);
                            }

                            return false;
                        }
                    }
            );
            popupMenu.getMenuInflater()
                    .inflate(MenuRes.description_popup, popupMenu.getMenu());
            // Local list that shadows the items field; it holds popup entries, not toolbar rows.
            List<ToolbarItem> items = MenuItems.getPopupItems(getActivity());
            MenuItems.sortItems(items);
            // remove hidden and disabled items from popup menu
            for (int i = 0; i < items.size(); i++) {
                ToolbarItem item = items.get(i);
                // if disabled
                if (!item.isEnabled()
                        // or hidden
                        || item.isHidden()
                        // or the toolbar manager item
                        || item.id == 15
                ) {
                    // remove from items
                    items.remove(i);
                    i--;
                }
            }

            // add items to popup menu
            for (int i = 0; i < items.size(); i++) {
                // Entries go into group 1 with order i, so they appear in the sorted order from
                // MenuItems.sortItems.
                popupMenu.getMenu()
                        .add(1, items.get(i).id, i, items.get(i).title)
                        .setIcon(items.get(i).icon);
            }

            Helper.forceShowIcons(popupMenu);
        }
        
        popupMenu.show();
    }

    /**
     * Plays the bundled recording "voices/data_<id>.mp3", e.g. id 12 opens voices/data_12.mp3.
     * openFd points into the packaged app file, so the start offset and length are passed to the
     * player. The descriptor is closed once the data source is set, prepare runs synchronously,
     * and the player is handed to MediaHelper. Any failure is rethrown as an unchecked
     * RuntimeException.
     */
    private void playAudio() {
        int id = item.id;
        try {
            AssetFileDescriptor descriptor =
                    getActivity()
                            .getAssets()
                            .openFd("voices/data_" + id + ".mp3");
            MediaPlayer mediaPlayer = new MediaPlayer();

            long start = descriptor.getStartOffset();
            long length = descriptor.getLength();

            mediaPlayer.setDataSource(
                    descriptor.getFileDescriptor(),
                    start, length
            );
            descriptor.close();

            mediaPlayer.prepare();
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.start();
            MediaHelper.setPlayer(mediaPlayer);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Exit animation mirroring the recreated-view entry: fade 1 to 0 while sliding from 0 to
     * +400px over 200ms. The caller's listener decides what happens when it ends.
     */
    public void animateOut(Animator.AnimatorListener listener) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator fade = ObjectAnimator.ofFloat(getView(), "alpha", 1, 0);
        set.setDuration(200);
        set.addListener(listener);
        ObjectAnimator slide = ObjectAnimator.ofFloat(getView(), "translationX", 0, 400);
        set.play(fade).with(slide);
        set.start();
    }

    /**
     * Moves tooltipAnchor to the last touch point, converted from descriptionText coordinates to
     * this fragment's view. Example: root at (0,100), text view at (16,300), touch at (50,20)
     * gives a translation of (66,220), so the suggestion popup opens where the finger was.
     */
    public void searchWord(final String query, MenuItem item) {
        int[] root = new int[2];
        int[] anchor = new int[2];

        getView().getLocationInWindow(root);
        descriptionText.getLocationInWindow(anchor);

        Point point = new Point(0, 0);

        if (lastTouchUp != null) {
            point = lastTouchUp;
        } else if (lastTouchDown != null) {
            point = lastTouchDown;
        }

        tooltipAnchor.setTranslationX(point.x + (anchor[0] - root[0]));
        tooltipAnchor.setTranslationY(point.y + (anchor[1] - root[1]));

        // Cleaning order: trim, turn hyphens into spaces, Helper.cleanWord, trim again; an empty
        // result stops the lookup.
        final String original = Helper.cleanWord(query.trim()
                .replace("-", " ")
                .trim(),
                getActivity()
        ).trim();

        if (original.isEmpty()) {
            return;
        }

        // Only the first word is kept, e.g. "ice cream" becomes "ice"; after trimming, a space
        // cannot be at index 0.
        int spacePosition = original.indexOf(" ");

        String newQuery = original;
        if (spacePosition > 0) {
            newQuery = newQuery.substring(0, spacePosition);
        }
        // only the first word is looked up
        final String lookupQuery = newQuery;

        // perform lookup
        lookupWord(newQuery, 0, lookupListener = new DescriptionFragment.LookupListener() {
            @Override
            public void onLookupResult(List words, final String query, Item item) {
                // if we have an item, open it
                if (item != null) {
                    // An exact match (only possible on the first, zero-offset try) opens the item
                    // directly.
                    if (componentBox != null) {
                        spannedDescription = null;
                        componentBox.openItem(item.id);
                    }
                    return;
                }
                // lookup suggestions
                if (query.length() > Prefs.MIN_LOOKUP_LENGTH
                    || query.length() == lookupQuery.length()
                ) {
                    if (words.size() > 0) {
                        // Each suggestion becomes a menu entry whose item id is the dictionary
                        // item id, so the click handler can open it straight from getItemId.
                        PopupMenu popupMenu = new PopupMenu(getActivity(), tooltipAnchor);
                        for (int i = 0; i < words.size(); i++) {
                            Item wordItem = (Item) words.get(i);
                            popupMenu.getMenu()
                                    .add(1, wordItem.id, i, wordItem.title);
                        }
                        popupMenu.setOnMenuItemClickListener(
                                new PopupMenu.OnMenuItemClickListener() {
                                    @Override
                                    public boolean onMenuItemClick(MenuItem menuItem) {
                                        // open item clicked
                                        if (componentBox != null) {
                                            spannedDescription = null;
                                            componentBox.openItem(menuItem.getItemId());
                                        }
                                        return true;
                                    }

                                }
                        );
                        popupMenu.show();
                    } else {
                        lookupWord(
                                lookupQuery,
                                lookupQuery.length() - query.length() + 1,
                                lookupListener
                        );
                    }
                } else {
                    // show not found
                    if (getContext() != null) {
                        Toast.makeText(
                                getContext(),
                                ResourceIds.word_not_found,
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                }
            }
        });
    }

    /**
     * Looks up a shortened form of word off the UI thread and reports on the UI thread. query
     * drops offset characters from the end. The exact-title search runs only at offset 0, and the
     * word-list search on the normalized query runs only when no exact item was found, so words is
     * null whenever item is set.
     */
    public void lookupWord(final String word, final int offset, final DescriptionFragment.LookupListener listener) {
        new AsyncTask() {
            String query;
            Item item;
            List words;

            protected String loadMatch(String... strings) {
                query = word.substring(0, word.length() - offset);
                // verify if we should cancel execution
                if (isCancelled()) {
                    return null;
                }
                // only lookup the exact word if the offset is zero
                if (offset == 0) {
                    item = dataRepo.findItem(
                            word,
                            false, false
                    );
                }
                // only lookup words if still null
                if (item == null) {
                    words = dataRepo.findWordList(Helper.normalizeWord(query, getActivity()));
                }
                return null;
            }

            protected void onResult(String string) {
                // A cancelled task reports nothing, so a stale lookup never calls the listener.
                super.onPostExecute(string);
                // verify if we should cancel execution
                if (isCancelled()) {
                    return;
                }
                listener.onLookupResult(words, query, item);
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return loadMatch((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object result) {
                onResult((String) result);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    /**
     * Checks the chosen language is enabled and installed in the engine; if not, it shows the
     * not-supported message with the language name and clears highlights. When speech is idle and
     * the text is not blank it speaks with that language's code; when speech is already running it
     * stops it, which makes the speak buttons toggles. Blank text returns and leaves highlights as
     * the caller set them.
     */
    private void speakWithLanguage(
            View view,
            TtsEngine.Language lang,
            String text
    ) {
        if (getActivity() == null || getActivity().getResources() == null) {
            return;
        }
        // check if language is valid
        if (lang == TtsEngine.Language.FIRST_LANG
                && (
                        !Prefs.isFirstLanguageEnabled(getActivity())
                        || !tts.isLanguageAvailable(
                                Prefs.getFirstLanguageCode(getActivity())
                        )
        )) {
            String languageName = Prefs.getFirstLanguageName(getContext());
            String message = getActivity().getResources()
                    .getString(ResourceIds.language_not_supported, languageName);
            Helper.showMessage(messageLayout, message, null);

            resetHighlights(3);

            // done
            return;
        } else if (lang == TtsEngine.Language.SECOND_LANG
                && (
                        !Prefs.isSecondLanguageEnabled(getActivity())
                        || !tts.isLanguageAvailable(
                                Prefs.getSecondLanguageCode(getActivity())
                        )
        )) {
            String languageName = Prefs.getSecondLanguageName(getContext());
            String message = getActivity().getResources()
                    .getString(ResourceIds.language_not_supported, languageName);
            Helper.showMessage(messageLayout, message, null);

            resetHighlights(4);
            // done
            return;
        }
        if (!tts.isSpeaking()) {
            if (text.trim().isEmpty()) {
                return;
            }
            Log.v("tracer", "tracer: " + "speak: " + lang + " : " + text);
            tts.speak(
                    getContext(),
                    text,
                    lang == TtsEngine.Language.FIRST_LANG
                            ? Prefs.getFirstLanguageCode(getActivity())
                            : Prefs.getSecondLanguageCode(getActivity())
            );
        } else {
            if (tts != null) {
                tts.stop();
            }
            resetHighlights(5);
        }
    }

    /**
     * Clears both speech highlights and notifies only their rows. Before the adapter exists (for
     * example during onCreate) it returns at once.
     */
    private void resetHighlights(int reason) {
        if (adapter == null) {
            return;
        }
        int position;
        if (speakTitleItem != null) {
            speakTitleItem.setHighlighted(false);
            position = items.indexOf(speakTitleItem);
            if (position > -1) {
                adapter.notifyItemChanged(position);
            }
        }
        if (speakDescriptionItem != null) {
            speakDescriptionItem.setHighlighted(false);
            position = items.indexOf(speakDescriptionItem);
            if (position > -1) {
                adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * onChanged and onReset do the same thing: the new toolbar list is copied into the existing
     * items list the adapter holds, the toolbar scrolls back to the start, bindState finds the
     * stateful entries again, and the cached popup is dropped so its order matches next time. A
     * null list from MenuItems leaves everything unchanged.
     */
    private void showToolbarManager() {
        ToolbarDialog dialog = ToolbarDialog.newInstance();

        dialog.getLifecycle().addObserver(componentBox);

        dialog.setListener(
                new ToolbarDialog.ToolbarListener() {
                    @Override
                    public void onChanged() {
                        List list = MenuItems.getItems(getActivity());
                        if (list == null) {
                            return;
                        }
                        // remove elements from list
                        items.clear();
                        // add all new items
                        items.addAll(list);
                        // now notify adapter
                        adapter.notifyDataSetChanged();
                        recyclerView.scrollToPosition(0);

                        // Toolbar items are rebuilt, so audioController, relatedBar, noteBar and the
                        // highlight fields must be looked up again in the new list.
                        bindState();

                        // regenerate popup menu next time
                        popupMenu = null;
                    }

                    @Override
                    public void onReset() {
                        // get items list
                        List list = MenuItems.getItems(getActivity());
                        if (list == null) {
                            return;
                        }
                        // remove elements from list
                        items.clear();
                        // add all new items
                        items.addAll(list);
                        // now notify adapter
                        adapter.notifyDataSetChanged();

                        recyclerView.scrollToPosition(0);

                        bindState();

                        // regenerate popup menu next time
                        popupMenu = null;
                    }

                }
        );

        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(
                        getFragmentManager(),
                        "description_toolbar_manager"
                );
            } catch (Exception e) {
                crashlytics.recordException(e);
            }
        }

        Analytics.log(
                Analytics.Screen.PAGE_DESCRIPTION,
                Analytics.Event.TOOLBAR_MANAGER,
                getContext()
        );
    }

    /**
     * Opens the history dialog for the current item, with componentBox observing its lifecycle; it
     * is skipped while the activity is finishing.
     */
    public void showHistoryManager() {
        HistoryDialog dialog = HistoryDialog.newInstance(item.id);
        dialog.getLifecycle().addObserver(componentBox);
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "history_manager");
            } catch (Exception e) {
                crashlytics.recordException(e);
            }
        }
    }
    /**
     * Single-choice dialog preselected with the saved copy format; choosing an entry saves its
     * index and closes the dialog, and copyToClipboard reads the saved value.
     */
    private void showCopyingDialog() {
        if (getContext() == null) {
            return;
        }
        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(getContext());
        builder.setTitle(ResourceIds.copy_format);
        builder.setSingleChoiceItems(
                ArrayRes.copy_formats,
                Prefs.getCopyFormat(getContext()),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // set value
                        Prefs.setCopyFormat(which, getActivity());
                        // dismiss dialog
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            // ignored
                        }
                    }
                }
        );

        AlertDialog dialog = builder.create();
        dialog.show();
        Analytics.log(
                Analytics.Screen.PAGE_DESCRIPTION,
                Analytics.Event.COPYING_MANAGER,
                getContext()
        );
    }

    /**
     * Looks up the toolbar entry with the given id and returns it only if it is an instance of the
     * named class, else null. The lookup relies on List.indexOf, so the probe ToolbarItem must
     * compare equal to the stored entry. Example: if entry 1 is not an AudioController,
     * audioController becomes null and toggleDownloaded takes its no-controller branch.
     */
    private ToolbarItem findItemById(int itemId, String type) {
        if (items == null) {
            return null;
        }
        int position = items.indexOf(new ToolbarItem(itemId));
        if (position < 0) {
            return null;
        }

        try {
            if (Class
                    .forName(type)
                    .isInstance(items.get(position))) {
                return (ToolbarItem) items.get(position);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Without an audio controller the status just flips between 0 and 1, and a download or remove
     * event is dispatched to match. With a controller the work is delegated, and its callbacks set
     * the status, refresh the rows and dispatch the same events.
     */
    private void toggleDownloaded() {
        if (audioController == null) {
            if (item == null) {
                return;
            }
            item.downloadStatus = item.downloadStatus == 0 ? 1 : 0;
            if (item.downloadStatus == 1) {
                if (componentBox != null) {
                    componentBox.dispatchEvent(
                            new AnalyticsLogger.DownloadEvent(getSourceId(), item)
                    );
                }
            } else {
                if (componentBox != null) {
                    componentBox.dispatchEvent(
                            new AnalyticsLogger.RemoveDownloadEvent(getSourceId(), item.id)
                    );
                }
            }
            return;
        }

        audioController.toggleDownload(
                item.downloadStatus == 1,
                item.id,
                getContext(),
                new AudioController.Callback() {
                    @Override
                    public void onDeleted() {
                        if (item != null) {
                            item.downloadStatus = 0;
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (componentBox != null) {
                            componentBox.dispatchEvent(
                                    new AnalyticsLogger.RemoveDownloadEvent(getSourceId(), item.id)
                            );
                        }
                    }

                    @Override
                    public void onDownloaded() {
                        // set downloaded
                        if (item != null) {
                            item.downloadStatus = 1;
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (componentBox != null) {
                            componentBox.dispatchEvent(
                                    new AnalyticsLogger.DownloadEvent(getSourceId(), item)
                            );
                        }
                    }
                });
    }

    /**
     * Run after the toolbar list is (re)built. The fixed ids are 1 download, 2 bookmarks, 3 note,
     * 5 speak title and 7 speak description. Highlights are cleared only when no speech is
     * running, so a rebuild during playback keeps the active row marked.
     */
    private void bindState() {
        // set up player if applicable
        if (Prefs.isTtsAvailable(getActivity()) && item != null) {
            Prefs.getFirstLanguageCode(getActivity());
            Prefs.getSecondLanguageCode(getActivity());
            tts = MyTextToSpeech.Companion.get();
            TtsExtended.sState = TtsExtended.State.STOP;
        }

        // bind various items
        audioController = (AudioController)
                findItemById(
                        1,
                        AudioController.class.getName()
                );
        relatedBar = (RelatedBar)
                findItemById(
                        2,
                        RelatedBar.class.getName()
                );
        noteBar = (NoteBar)
                findItemById(
                        3,
                        NoteBar.class.getName()
                );
        speakTitleItem = (HighlightState)
                findItemById(
                        5,
                        HighlightState.class.getName()
                );
        speakDescriptionItem = (HighlightState)
                findItemById(
                        7,
                        HighlightState.class.getName()
                );

        // set download status
        if (audioController != null) {
            // The adapter is notified so the download row redraws with the item's current status.
            audioController.setDownloaded(item.downloadStatus == 1);
            adapter.notifyDataSetChanged();
        }
        if (tts != null) {
            if (speakTitleItem != null && !tts.isSpeaking()) {
                speakTitleItem.setHighlighted(false);
            }
            if (speakDescriptionItem != null && !tts.isSpeaking()) {
                speakDescriptionItem.setHighlighted(false);
            }
        }
        // refresh note views
        refreshNoteViews();
        // refresh bookmarks bar
        refreshRelatedBar();
        
        // On the first display the content starts 200px lower and rises to 0 over 600ms after a
        // 100ms delay; it becomes visible only when the animation starts, so it never shows in its
        // offset position first.
        if (animateIn) {
            ObjectAnimator slideIn =
                    ObjectAnimator.ofFloat(
                            contentLayout,
                            "translationY",
                            200, 0
                    );
            slideIn.setStartDelay(100);
            slideIn.setDuration(600);
            slideIn.addListener(
                    new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // show content layout when the animation starts
                            contentLayout.setVisibility(View.VISIBLE);
                        }
                    }
            );
            // start animation
            slideIn.start();
        } else {
            // show content layout
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the clipboard text from the saved copy format. Example with title and text and a
     * visible category: "cat\nAnimals\n\na pet". Title-only copies only "cat".
     */
    private void copyToClipboard() {
        // return if context is null
        if (getContext() == null) {
            return;
        }
        if (item == null) {
            return;
        }
        String toCopy;
        int format = Prefs.getCopyFormat(getContext());
        // Title-only copies just the title. Every other format copies shareText, with the category
        // in front when it is visible, and title and text also puts the title first.
        if (format == Prefs.COPY_FORMAT_TITLE_ONLY) {
            toCopy = item.title;
        } else {
            // prepend the category if it is visible
            String text = (Prefs.isCategoryEnabled(getActivity())
                    && item.category != null
                    ? item.category.name + "\n\n" : "") + item.shareText;
            toCopy = format == Prefs.COPY_FORMAT_TITLE_AND_TEXT ? item.title + "\n" + text : text;
        }
        try {
            final ClipboardManager manager = (ClipboardManager)
                    getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            if (manager == null) {
                return;
            }
            // The listener is added before setPrimaryClip so it sees this copy's change; it shows
            // a toast and removes itself, and the same instance is added again on the next copy.
            // Any clipboard failure is swallowed, but the analytics event below is logged either
            // way.
            if (clipListener == null) {
                clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
                    @Override
                    public void onPrimaryClipChanged() {
                        if (getContext() == null) {
                            return;
                        }
                        Toast.makeText(
                                getContext(),
                                ResourceIds.copied,
                                Toast.LENGTH_SHORT
                        ).show();
                        manager.removePrimaryClipChangedListener(clipListener);
                    }
                };
            }
            ClipData clip = ClipData.newPlainText(
                    "text",
                    toCopy
            );
            manager.addPrimaryClipChangedListener(clipListener);
            manager.setPrimaryClip(clip);
        } catch (Exception e) {
            // ignored
        }

        Analytics.log(
                Analytics.Screen.PAGE_DESCRIPTION,
                Analytics.Event.COPY,
                getContext()
        );
    }

    /**
     * Counterpart of enlargeText: one pixel smaller per call, e.g. 42px becomes 41px, and the
     * result is saved.
     */
    private void shrinkText() {
        descriptionText.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                descriptionText.getTextSize() - 1);

        Prefs.saveTextSize(
                getActivity(),
                descriptionText.getTextSize()
        );
    }

    /**
     * UPDATE mode on the current item, with this fragment as EditListener so saved edits come back
     * here; it is skipped while the activity is finishing.
     */
    private void showEditManager() {
        EditDialog dialog = EditDialog.newInstance(
                item.id,
                null,
                -1,
                EditDialog.Mode.UPDATE
        );
        // add edit listener and show dialog
        dialog.getLifecycle().addObserver(componentBox);
        dialog.setEditListener(this);

        // show dialog
        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                dialog.show(getFragmentManager(), "show_edit_manager");
            } catch (Exception e) {
                crashlytics.recordException(e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Marks the animation as finished both in the field and in the bundle, so a recreated
        // fragment reads true in onCreate.
        this.animFinished = true;
        outState.putBoolean(ANIM_FINISHED_KEY, true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBookmarkUpdated(Bookmark bookmark) {
        if (item == null
                || item.bookmarks == null) {
            return;
        }

        // indexOf finds the stored bookmark equal to the updated one, and its label, color and
        // note are copied onto that stored instance instead of replacing it in the list.
        int pos = item.bookmarks.indexOf(bookmark);
        if (pos > -1) {
            item.bookmarks.get(pos).label = bookmark.label;
            item.bookmarks.get(pos).color = bookmark.color;
            item.bookmarks.get(pos).note = bookmark.note;
            // refresh bookmark views after bookmark is updated
            refreshRelatedBar();
        }
    }

    @Override
    public void onBookmarkAdded(BookmarkEvent event) {
        // Events for other items are ignored. The new bookmark goes to index 0, which is the one
        // refreshRelatedBar reads its label from, so the bar shows the newest bookmark.
        if (item == null || event.item.id != item.id) {
            return;
        }

        if (item.bookmarks == null) {
            item.bookmarks = new ArrayList<>();
        }
        item.bookmarks.add(0, event.bookmark);
        // refresh bookmark views after bookmarks are added
        refreshRelatedBar();
    }

    @Override
    public void onRemoveBookmarkById(int bId) {
        // return if there are no bookmarks
        if (item == null || item.bookmarks == null) {
            return;
        }
        // A probe Bookmark built from the id is used for indexOf, so a match depends on Bookmark
        // equality; if nothing matches, nothing changes.
        Bookmark bookmark = new Bookmark(bId);
        int position = item.bookmarks.indexOf(bookmark);

        // return if the index is negative
        if (position <= -1) {
            return;
        }
        // remove bookmark by id
        item.bookmarks.remove(position);
        // refresh after removing bookmark
        refreshRelatedBar();
    }

    @Override
    public void onRemoveHighlight(int bId) {
        // return if there are no bookmarks
        if (item == null || item.bookmarks == null) {
            return;
        }
        // Removes the stored bookmark equal to a probe built from the id; the bar is refreshed
        // only when something was actually removed.
        Bookmark bookmark = new Bookmark((float) bId);

        if (item.bookmarks.contains(bookmark)) {
            item.bookmarks.remove(bookmark);
            // refresh after removing bookmark
            refreshRelatedBar();
        }
    }

    @Override
    public void onRemoveBookmarkMatch(int id, int itemId) {
        if (item == null) {
            return;
        }
        // Ignored unless the event is for the item shown here.
        if (item.id != itemId) {
            return;
        }
        Bookmark bookmark = new Bookmark((float) id);
        if (item.bookmarks != null && item.bookmarks.contains(bookmark)) {
            item.bookmarks.remove(bookmark);
            // refresh after removing bookmark
            refreshRelatedBar();
        }
    }

    /**
     * Clears the list before nulling it, so refreshRelatedBar still sees an empty, non-null list
     * and hides the bar.
     */
    @Override
    public void clearAllHighlights() {
        // return if there are no bookmarks
        if (item.bookmarks == null) {
            return;
        }
        item.bookmarks.clear();
        // refresh after clearing bookmarks, while the empty list still hides the bar
        refreshRelatedBar();
        item.bookmarks = null;
    }

    @Override
    public void onClearHighlights() {
        if (item == null) {
            return;
        }
        // return if there are no bookmarks
        if (item.bookmarks == null) {
            return;
        }
        item.bookmarks.clear();
        // refresh after clearing bookmarks
        refreshRelatedBar();
        item.bookmarks = null;
    }

    private void closePanel() {
        if (componentBox == null) {
            return;
        }
        componentBox.closeDescriptionPanel(null);
    }

    /**
     * Toolbar rows only trigger speech here: id 5 speaks the title and id 7 the description.
     */
    @Override
    public void onToolbarAction(ToolbarItem item) {
        // check id and perform action
        int id = item.id;
        if (id == 5) {
            speakTitle();
        } else if (id == 7) {
            speakDescription();
        }
    }

    /**
     * For ids 9, 8 and 6 these menu actions open the generator dialogs, while onMenuItemAction
     * jumps straight to the previous, next or random item; id 16 here opens the copy-format
     * dialog, where onMenuItemAction copies directly.
     */
    @Override
    public void onMenuAction(ToolbarItem item) {
        // sanity check
        if (getContext() == null) {
            return;
        }
        // check id and perform action
        if (item.id == 9) {
            showPreviousWordGenerator();
        } else if (item.id == 8) {
            showNextWordGenerator();
        } else if (item.id == 6) {
            showRandomWordGenerator();
        } else if (item.id == 16) {
            showCopyingDialog();
        }
    }

    /**
     * On the first tap of an entry that has a tooltip, only the tooltip is shown and marked as
     * seen; the action runs on the next tap. A null anchor (from the popup menu) skips this step.
     */
    @Override
    public void onMenuItemAction(ToolbarItem item, View anchor) {
        // check that the item should have a tooltip
        if (item.needsTooltip() && !item.isTooltipShown(getActivity())
                && anchor != null) {
            showTooltip(anchor, item.getTooltipRes());
            item.markTooltipShown(getActivity());
            return;
        }
        // check id and perform action
        int id = item.id;
        // Dispatch by toolbar id: 1 download, 2 bookmarks, 3 note, 4 share, 5 and 7 speech, 6, 8
        // and 9 random, next and previous, 10 edit, 12 and 13 text size, 14 history, 15 toolbar
        // manager, 16 copy.
        if (id == 1) {
            this.toggleDownloaded();
        } else if (id == 2) {
            showBookmarkDialog();
        } else if (id == 4) {
            shareSelection();
        } else if (id == 3) {
            showNoteManager();
        } else if (id == 6) {
            loadRandomItem();
        } else if (id == 8) {
            loadNextItem();
        } else if (id == 9) {
            loadPreviousItem();
        } else if (id == 12) {
            enlargeText();
        } else if (id == 13) {
            shrinkText();
        } else if (id == 5) {
            speakTitle();
        } else if (id == 7) {
            speakDescription();
        } else if (id == 10) {
            showEditManager();
        } else if (id == 15) {
            showToolbarManager();
        } else if (id == 14) {
            showHistoryManager();
        } else if (id == 16) {
            copyToClipboard();
        }
    }

    /**
     * The toolbar note row reflects whether a note exists. Pref 8 controls the inline note views:
     * when it is off both are hidden and emptied. A note of kind 0 shows in the first layout, any
     * other kind in the second, and the unused layout is hidden.
     */
    public void refreshNoteViews() {
        // refresh notes bar
        if (noteBar != null) {
            noteBar.update(note != null, getContext());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (!Prefs.isEnabled(getContext(), 8)) {
            firstNoteLayout.setVisibility(View.GONE);
            secondNoteLayout.setVisibility(View.GONE);
            // clear text values
            firstNoteText.setText("");
            secondNoteText.setText("");
            // can safely exit now
            return;
        }

        // set first visibility
        if (note != null) {
            if (note.getKind() == 0) {
                firstNoteLayout.setVisibility(View.VISIBLE);
                secondNoteLayout.setVisibility(View.GONE);
                firstNoteText.setText(note.getText());
            } else {
                firstNoteLayout.setVisibility(View.GONE);
                secondNoteLayout.setVisibility(View.VISIBLE);
                secondNoteText.setText(note.getText());
            }
        } else {
            firstNoteLayout.setVisibility(View.GONE);
            secondNoteLayout.setVisibility(View.GONE);
            // clear text values
            firstNoteText.setText("");
            secondNoteText.setText("");
        }
    }

    /**
     * Nothing happens while the bookmarks list is null. An empty list hides the bar; otherwise the
     * bar gets the count and the label of the bookmark at index 0, e.g. 3 bookmarks with the
     * newest labelled "verbs" give (3, "verbs").
     */
    public void refreshRelatedBar() {
        if (relatedBar == null || item == null || item.bookmarks == null) {
            return;
        }
        if (adapter == null) {
            return;
        } else if (item.bookmarks.size() == 0) {
            // hide bookmark bar if there are no bookmarks
            relatedBar.setVisible(false);
        } else {
            // update and set bookmark count
            relatedBar.update(
                    item.bookmarks.size(),
                    item.bookmarks.get(0).label
            );
        }

        // update adapter
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getSourceId() {
        // Source id attached to every analytics event this fragment dispatches.
        return 4;
    }

    /**
     * http and https links open outside the app and are logged. Any other link text is treated as
     * an item title; no match does nothing, and a match drops the cached description and opens
     * that item.
     */
    @Override
    public void onLinkClick(String link) {
        // handle http / https links
        if (link.startsWith("http://") || link.startsWith("https://")) {
            Helper.openUrl(getActivity(), link); // open link
            // log open link
            Analytics.log(
                    Analytics.Screen.PAGE_DESCRIPTION,
                    Analytics.Event.OPEN_LINK,
                    getContext()
            );
            return;
        }

        // search item by title
        final Item searchedItem = dataRepo.findItem(link, false, false);
        // return if we cannot find an item with such title
        if (searchedItem == null) {
            return;
        }
        spannedDescription = null;
        if (componentBox != null) {
            componentBox.openItem(searchedItem.id);
        }
    }

    /**
     * A speech error ends the same way as a normal completion, by clearing the highlights.
     */
    @Override
    public void onError(String utteranceId) {
        onTtsCompleted(utteranceId);
    }

    @Override
    public void onStart(String utteranceId) {

    }

    @Override
    public void onSpeechError(String utteranceId, int code) {
        // The reset is posted with runOnUiThread because it notifies the adapter, which must
        // happen on the UI thread.
        if (getActivity() != null) {
            // do this for speech error
            getActivity().runOnUiThread(() -> onTtsFinished());
        }
    }

    @Override
    public void onTtsCompleted(String utteranceId) {
        Log.v("tracerenginetts:", "tracerenginetts:" +
                "onCompleted: paramString:" + " " + "description");
        // Speech completion may be reported off the UI thread, so the highlight reset is posted to
        // it.
        if (getActivity() != null) {
            getActivity().runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        resetHighlights(8);
                    }
                }
            );
        }
    }

    /**
     * Same flow as loadNextItem with the random generator; an id below 1 shows the no-random-item
     * toast.
     */
    public void loadRandomItem() {
        Analytics.log(
                Analytics.Screen.PAGE_DESCRIPTION,
                Analytics.Event.RANDOM,
                getContext()
        );

        new TaskBase() {
            int generatedId;

            protected String generateId(String... strings) {
                generatedId = WordGenerator.generate(
                        getContext(),
                        item.id,
                        WordGeneratorDialog.GeneratorType.TYPE_RANDOM
                );
                return null;
            }

            protected void onResult(String string) {
                if (generatedId < 1) {
                    if (getContext() != null) {
                        Toast.makeText(
                                getContext(),
                                ResourceIds.no_random_item,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                } else {
                    spannedDescription = null;
                    if (componentBox != null) {
                        componentBox.openItem(generatedId);
                    }
                }
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return generateId((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object result) {
                onResult((String) result);
            }
        }.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, 
                new String[]{""}
        );
    }

    @Override
    public void onTtsInitResult(
            int status,
            String lang) {
        if (getActivity() == null || getActivity().getResources() == null) {
            return;
        }
        // When the language is not supported, the name is chosen by comparing lang with the part
        // of the second language code before "-": a second code of "en-US" gives "en", so lang
        // "en" names the second language and anything else the first. Missing voice data opens the
        // system install screen, and a failure to start it is ignored.
        if (status == TextToSpeech.LANG_NOT_SUPPORTED) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                resetHighlights(11);
                            }
                        }
                );
            }
            if(getActivity() == null || getActivity().getResources() == null) {
                return;
            }
            String name = lang.equals(
                    Prefs.getSecondLanguageCode(getActivity()).split("-")[0]
            ) ? Prefs.getSecondLanguageName(getContext()) :
                    Prefs.getFirstLanguageName(getContext());
            String message =
                getActivity()
                    .getResources()
                        .getString(ResourceIds.language_not_supported, name);
            Helper.showMessage(
                    messageLayout,
                    message,
                    null
            );
        } else if (status == TextToSpeech.LANG_MISSING_DATA) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            resetHighlights(12);
                        }
                    }
                );
            }
            try {
                // Missing data, install it
                Intent installIntent = new Intent();
                installIntent.setAction(
                        TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA
                );
                startActivity(installIntent);
            } catch (Exception ignored) {
                // ignored
            }
        } else if (status == TextToSpeech.LANG_MISSING_DATA) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            resetHighlights(13);
                        }
                    }
                );
            }
        }
    }

    /**
     * Shuts the speech engine down. The static holders are cleared only if they still point at
     * this fragment's text view, so a newer fragment that has already registered its own view is
     * left alone.
     */
    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.shutdown();
            resetHighlights(6);
        }
        // the static holders let go of this fragment's view and activity
        if (SelectionHolder.selectionView == descriptionText) {
            SelectionHolder.selectionView = null;
            SelectionHolder.hostActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSpeechStart(String utteranceId) {

    }

    @Override
    public void onSpeechStatus(
            boolean queued, String utteranceId) {

    }

    /**
     * Turns the arrow from 180 back to 360 degrees over 500ms, or at once when skipAnim is set.
     */
    public void animateCollapse() {
        ObjectAnimator rotateOne = ObjectAnimator.ofFloat(
                expandButton, "rotation", 180, 360
        );
        rotateOne.setDuration(skipAnim ? 0 : 500);
        // start animation one
        rotateOne.start();
    }
    /**
     * Turns the arrow from 0 to 180 degrees over 500ms, or at once when skipAnim is set.
     */
    public void animateExpand() {
        // rotate by 180 degrees
        ObjectAnimator rotateOne = ObjectAnimator.ofFloat(
                expandButton, "rotation", 0, 180
        );
        rotateOne.setDuration(skipAnim ? 0 : 500);
        // start animation one
        rotateOne.start();
    }
    /**
     * Each item-change callback schedules a reload of the shown item; selection, opening and
     * sharing also dispatch an analytics event with this fragment's source id.
     */
    @Override
    public void onItemSelected(Item item) {
        scheduleReload();

        if (componentBox != null) {
            componentBox.dispatchEvent(
                    new AnalyticsLogger.ItemSelectedEvent(getSourceId(), item)
            );
        }
    }

    @Override
    public void onItemUpdated(Item item) {
        if (item == null) {
            return;
        }
        scheduleReload();
    }

    @Override
    public void onItemOpened(Item item) {
        scheduleReload();

        if (componentBox != null) {
            componentBox.dispatchEvent(
                    new AnalyticsLogger.ItemOpenedEvent(getSourceId(), item)
            );
        }
    }

    @Override
    public void onItemRemoved(Item item) {
        if (item == null) {
            return;
        }
        scheduleReload();
    }

    @Override
    public void onItemReset(Item item) {
        if (item == null) {
            return;
        }
        scheduleReload();
    }

    @Override
    public void onItemShared(Item item) {
        scheduleReload();

        if (componentBox != null) {
            componentBox.dispatchEvent(
                    new AnalyticsLogger.ItemSharedEvent(
                            getSourceId(), item
                    )
            );
        }
    }

    @Override
    public void onItemDownloaded(Item item) {
        // prevent null pointer crash
        if (this.item == null) {
            return;
        }
        if (this.item.id != item.id) {
            return;
        }
        this.item.downloadStatus = 1;
        if (this.audioController != null) {
            this.audioController.setDownloaded(true);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDownloadReset(int id) {
        // refresh download state for item
        if (this.item != null
                && this.item.id == id
        ) {
            this.item.downloadStatus = 0;
            if (this.audioController != null) {
                this.audioController.setDownloaded(false);
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Unlike onDownloadReset, no id is checked, so any cancelled download marks the shown item as
     * not downloaded.
     */
    @Override
    public void onDownloadCancelled() {
        // refresh download state for item
        if (item != null) {
            this.item.downloadStatus = 0;
        }
        if (audioController != null) {
            audioController.setDownloaded(false);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPauseSaveScroll() {
        // Stores the offset under one fixed key shared by all items, separate from the per-item
        // key saveScrollPosition writes.
        if (getContext() != null && scrollView != null) {
            Prefs.putInt(
                    getContext(),
                    "description_scroll_view_y_value",
                    scrollView.getScrollY()
            );
        }
    }

    @Override
    public void onWordSelected(int id) {
        // The panel is closed before the event is dispatched; without componentBox nothing
        // happens.
        if (componentBox != null) {
            componentBox.closeDescriptionPanel(null);
            // add word selected event
            componentBox.dispatchEvent(new AnalyticsLogger.WordSelectedEvent(getSourceId(), id));
        }
    }

    @Override
    public void onClick(final View v) {
        // Taps are dispatched by comparing view ids. A tap on the ad area resets and reloads the
        // ad, and the info icon shows the policy dialog.
        if (v.getId() == menuButton.getId()) {
            showMenu();
        } else if (v.getId() == expandButton.getId()) {
            // toggle expanded state
            toggleExpanded();
        } else if (v.getId() == closeButton.getId()) {
            closePanel();
        } else if (v.getId() == adLayout.getId()) {
            adLayout.reset();
            adLayout.load();
        } else if (v.getId() == adsInfoButton.getId()) {
            showPolicyDialog();
        } else if (v.getId() == categoryButton.getId()) {
            openCategory();
        }
    }

    /**
     * Opens the item's category, which is wired to the category button, and then closes the panel.
     */
    public void openCategory() {
        Category category = this.item != null ? this.item.category : null;
        if (category == null) {
            return;
        }
        // Without componentBox the category is not opened and the panel stays open.
        if (componentBox != null) {
            componentBox.onCategorySelected(category);
            closePanel();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Both note layouts open the same note dialog. Returning false leaves the long click
        // unconsumed.
        if (v.getId() == firstNoteLayout.getId()) {
            showNoteManager();
        } else if (v.getId() == secondNoteLayout.getId()) {
            showNoteManager();
        }
        return false;
    }

    @Override
    public void onNoteEdited(Note note) {
        // The note is linked to the shown item before the views refresh, and the dispatched event
        // carries it.
        this.note = note;
        // bind note to item
        note.item = item;
        // refresh views after note is edited
        refreshNoteViews();
        // log change
        if (componentBox != null) {
            componentBox.dispatchEvent(
                    new AnalyticsLogger.NoteEditedEvent(getSourceId(), this.note)
            );
        }
    }

    @Override
    public void onNoteRemoved(Note note) {
        // return if there is nothing
        if (note == null) {
            return;
        }
        // remove note from views
        this.note = null;
        // refresh after note is removed
        refreshNoteViews();
    }

    @Override
    public void onNoteCleared() {
        if (note != null) {
            note = null;
        }
        refreshNoteViews();
    }

    @Override
    public void onNoteDeleted(Note note) {
        // The event is sent before the field is cleared, so it still carries the deleted note.
        if (componentBox != null) {
            componentBox.dispatchEvent(new AnalyticsLogger.NoteDeletedEvent(
                            getSourceId(), this.note)
            );
        }
        this.note = null;
        // refresh views after note is deleted
        refreshNoteViews();
    }

    @Override
    public void onNoteAdded(Note note) {
        // Same steps as onNoteEdited, but the event reports an added note.
        this.note = note;
        // bind note to item
        note.item = item;
        // refresh views after note is added
        refreshNoteViews();

        if (componentBox != null) {
            componentBox.dispatchEvent(
                    new AnalyticsLogger.NoteAddedEvent(getSourceId(), this.note)
            );
        }
    }

    // callback interface for lookup process
    interface LookupListener {
        /**
         * words holds suggestion Items, query is the possibly shortened string that was searched,
         * and item is the exact match or null.
         */
        void onLookupResult(
                List words,
                String query,
                Item item
        );
    }
    /**
     * Static holders for the current text view and activity, read by the background highlighter
     * and the selection actions; onCreateView sets them and onDestroy clears them.
     */
    private static abstract class SelectionHolder {
        static TextView selectionView;
        static Activity hostActivity;
    }
    /**
     * Selection menu for descriptionText. While it is open, the original movement method allows
     * dragging and componentBox is told that an action mode is active; closing it reinstalls link
     * handling and stops speech.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        ActionMode actionMode;
        public void finishActionMode() {
            if (actionMode != null) {
                actionMode.finish();
            }
        }
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // set action mode
            this.actionMode = mode;
            // set action mode state
            if (componentBox != null) {
                componentBox.setActionMode(true);
            }
            // list to store ids to prevent from being removed
            List<Integer> list = new ArrayList<>();
            // add select all item to prevent from being removed
            list.add(android.R.id.selectAll);
            // add copy item to prevent from being removed
            list.add(android.R.id.copy);
            // list to copy menu items to
            List<Integer> iList = new ArrayList<>();
            // loop options in menu and add ids to list
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                iList.add(menuItem.getItemId());
            }
            // remove every item that is not kept
            for (int i = 0; i < iList.size(); i++) {
                if (!list.contains(iList.get(i))) {
                    menu.removeItem(iList.get(i));
                }
            }
            // to set movement method
            if (descriptionText != null) {
                if (defaultMovementMethod != null) {
                    descriptionText.setMovementMethod(defaultMovementMethod);
                }
            }
            // add the selection menu
            mode.getMenuInflater().inflate(MenuRes.description_selection, menu);
            menu.findItem(IdRes.action_speak_first).setTitle(
                    Prefs.getFirstLanguageName(getContext())
            );
            menu.findItem(IdRes.action_speak_second).setTitle(
                    Prefs.getSecondLanguageName(getContext())
            );

            // The speak entries depend on prefs: with no speech both are removed; in
            // single-language mode only the direct speak entry stays; otherwise only the language
            // submenu stays. The add entry needs the edit pref.
            if (!Prefs.isTtsAvailable(getActivity())) {
                menu.removeItem(IdRes.action_speak);
                menu.removeItem(IdRes.action_speak_menu);
            } else {
                if (Prefs.isSingleLanguage(getActivity())) {
                    menu.removeItem(IdRes.action_speak_menu);
                } else {
                    menu.removeItem(IdRes.action_speak);
                }
            }

            if (!Prefs.isEditEnabled(getContext())) {
                menu.removeItem(IdRes.action_add);
            }
            
            return true;
        }
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // to set movement method
            descriptionText.setMovementMethod(LinkMovementMethod.getInstance());

            if (componentBox != null) {
                componentBox.setActionMode(false);
                componentBox.stopSpeech();
            }
        }
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu built in onCreateActionMode is not changed again.
            return false;
        }
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Selection bounds are read when the action is tapped. The add and search branches
            // check start < end <= text length before taking the substring.
            int selStart = descriptionText.getSelectionStart();
            int selEnd = descriptionText.getSelectionEnd();
            int itemId = item.getItemId();
            if (itemId == IdRes.action_add) {
                if (
                        SelectionHolder.selectionView != null
                                && SelectionHolder.selectionView
                                .getText()
                                .length() > 0
                                && selEnd > selStart
                                && SelectionHolder.selectionView
                                .getText()
                                .length() >= selEnd
                ) {
                    final String selectedWord = SelectionHolder.selectionView
                            .getText()
                            .toString()
                            .substring(
                                    selStart,
                                    selEnd
                            );
                    // Opens the add dialog prefilled with the selected text. A new item is passed
                    // to componentBox.addBookmark; a duplicate shows a message that, with add-edit
                    // enabled, offers to close this add dialog by its tag and edit the existing
                    // item instead.
                    EditDialog dialog = EditDialog.newInstance(
                            -1, selectedWord, -1, EditDialog.Mode.ADD
                    );
                    dialog.getLifecycle().addObserver(componentBox);
                    dialog.setAddListener(
                            new EditDialog.AddListener() {
                                @Override
                                public void onAdded(Item item) {
                                    if (componentBox != null) {
                                        componentBox.addBookmark(
                                                item.id, getSourceId()
                                        );
                                    }
                                }

                                @Override
                                public void onDuplicate(final Item duplicate) {
                                    MaterialAlertDialogBuilder builder =
                                            new MaterialAlertDialogBuilder(getActivity());
                                    builder.setMessage(
                                            ResourceIds.item_exists
                                    );
                                    if (Prefs.isAddEditEnabled(getContext())) {
                                        builder.setPositiveButton(
                                                ResourceIds.edit_item,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // close the add dialog
                                                        Fragment fragment =
                                                                getFragmentManager()
                                                                .findFragmentByTag(
                                                                        "show_add_manager"
                                                                )
                                                                ;
                                                        if (fragment != null) {
                                                            ((DialogFragment) fragment).dismiss();
                                                        }
                                                        EditDialog editDialog =
                                                                EditDialog.newInstance(
                                                                    duplicate.id, null,
                                                                    -1, EditDialog.Mode.UPDATE
                                                                );
                                                        editDialog.getLifecycle().addObserver(componentBox);
                                                        editDialog.setEditListener(DescriptionFragment.this);

                                                        // show dialog
                                                        if (getActivity() != null && !getActivity().isFinishing()) {
                                                            try {
                                                                editDialog.show(getFragmentManager(), "edit_dialog");
                                                            } catch (Exception e) {
                                                                crashlytics.recordException(e);
                                                            }
                                                        }
                                                    }
                                                }
                                        );
                                        builder.setNegativeButton(
                                                android.R.string.no,
                                                null
                                        );
                                    } else {
                                        builder.setPositiveButton(
                                                android.R.string.ok,
                                                null
                                        );
                                    }
                                    
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            }
                    );
                    try {
                        dialog.show(getFragmentManager(), "show_add_manager");
                    } catch (Exception e) {
                        // ignored
                    }
                    // log add behaviour
                    Analytics.log(
                            Analytics.Screen.PAGE_DESCRIPTION,
                            Analytics.Event.ADD,
                            getContext()
                    );
                }
                // Returns true even when the selection check fails, so the tap counts as handled
                // either way.
                return true;
            } else if (itemId == IdRes.action_share) {
                // The selection offsets index into shareText because it is the plain text of what
                // descriptionText shows.
                Helper.share(
                        DescriptionFragment.this.item.shareText,
                        selStart, selEnd,
                        getActivity()
                );
                Analytics.log(
                        Analytics.Screen.PAGE_DESCRIPTION,
                        Analytics.Event.SHARE_TEXT,
                        getContext()
                );
                mode.finish();
                return true;
            } else if (itemId == IdRes.action_search) {
                if (SelectionHolder.hostActivity != null && SelectionHolder.selectionView != null
                            && SelectionHolder.selectionView.getText().length() > 0
                            && selEnd > selStart
                            && SelectionHolder.selectionView.getText().length() >= selEnd
                ) {
                    String selectedWord = SelectionHolder.selectionView
                            .getText()
                            .toString()
                            .substring(
                                    selStart,
                                    selEnd
                            );
                    // the selection locks the panel, so it ends before the word opens
                    mode.finish();
                    searchWord(selectedWord, item);
                    // log action
                    Analytics.log(
                            Analytics.Screen.PAGE_DESCRIPTION,
                            Analytics.Event.SEARCH,
                            getContext()
                    );
                }
                return true;
            } else if (itemId == IdRes.action_speak) {
                // log tts
                Analytics.log(
                        Analytics.Screen.PAGE_DESCRIPTION,
                        Analytics.Event.TTS_FROM_TLBR,
                        getContext()
                );
                String selection = descriptionText.getText().toString()
                        .substring(
                                selStart,
                                selEnd
                        );
                // The direct speak entry, shown in single-language mode, always uses the first
                // language, like the first-language submenu entry below.
                speakWithLanguage(null, TtsEngine.Language.FIRST_LANG, selection);
                return true;
            } else if (itemId == IdRes.action_speak_first) {
                // log tts
                Analytics.log(
                        Analytics.Screen.PAGE_DESCRIPTION,
                        Analytics.Event.TTS_FROM_TLBR,
                        getContext()
                );
                String selection = descriptionText.getText().toString()
                        .substring(
                                selStart,
                                selEnd
                        );

                speakWithLanguage(null, TtsEngine.Language.FIRST_LANG, selection);
                return true;
            } else if (itemId == IdRes.action_speak_second) {
                // log tts
                Analytics.log(
                        Analytics.Screen.PAGE_DESCRIPTION,
                        Analytics.Event.TTS_FROM_TLBR,
                        getContext()
                );
                String selection = descriptionText.getText().toString()
                        .substring(
                                selStart,
                                selEnd
                        );

                // Second-language entry of the speak submenu, offered only when two languages are
                // configured.
                speakWithLanguage(null, TtsEngine.Language.SECOND_LANG, selection);
                return true;
            }
            // Any other entry, including the kept Select all and Copy, falls through to the
            // default system handling.
            return false;
        }
    }
}
