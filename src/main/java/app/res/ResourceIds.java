/*
 * Gathers named int constants in an abstract class with no methods and no mutable state, so
 * nothing here depends on call order. Six blocks of 52 literal values come first, named
 * resIdUpperA to resIdUpperZ and resIdLowerA to resIdLowerZ, first with no suffix and then with
 * suffixes 0 to 4. Sixteen more constants follow that copy fields of the imported R.string class.
 * Every literal is distinct. Sorted by value they run block by block, each block's lowercase names
 * before its uppercase names, even though the uppercase names are declared first.
 */
package app.res;

import com.bravolor.mainmodel.R;

/**
 * Being abstract blocks creating it with new, though the implicit public constructor still lets a
 * subclass be instantiated; every member is static, so callers need no instance.
 */
public abstract class ResourceIds {

    /**
     * Each numeric field is a constant variable (static final with a literal initializer), so
     * javac copies the value into every class that reads it. After a number here changes, each
     * class using it must be recompiled or it keeps the old value. These fields are also valid as
     * switch case labels.
     */
    public static final int resIdUpperA = 2132017311;
    public static final int resIdUpperB = 2132017315;
    public static final int resIdUpperC = 2132017316;
    public static final int resIdUpperD = 2132017320;
    public static final int resIdUpperE = 2132017321;
    public static final int resIdUpperF = 2132017322;
    public static final int resIdUpperG = 2132017323;
    public static final int resIdUpperH = 2132017324;
    /**
     * Values are not contiguous: resIdUpperH is 2132017324 and resIdUpperI is 2132017340, so the
     * next letter's value cannot be found by adding 1 to the previous one.
     */
    public static final int resIdUpperI = 2132017340;
    public static final int resIdUpperJ = 2132017352;
    public static final int resIdUpperK = 2132017353;
    public static final int resIdUpperL = 2132017354;
    public static final int resIdUpperM = 2132017356;
    public static final int resIdUpperN = 2132017357;
    public static final int resIdUpperO = 2132017359;
    public static final int resIdUpperP = 2132017360;
    public static final int resIdUpperQ = 2132017361;
    public static final int resIdUpperR = 2132017362;
    public static final int resIdUpperS = 2132017368;
    public static final int resIdUpperT = 2132017376;
    /**
     * Step sizes vary from letter to letter: from resIdUpperT (2132017376) to resIdUpperU
     * (2132017410) the step is 34, while resIdUpperJ to resIdUpperL step by 1.
     */
    public static final int resIdUpperU = 2132017410;
    public static final int resIdUpperV = 2132017411;
    public static final int resIdUpperW = 2132017429;
    public static final int resIdUpperX = 2132017437;
    public static final int resIdUpperY = 2132017462;
    public static final int resIdUpperZ = 2132017465;
    /**
     * The lowercase run is declared after the uppercase one but holds the smaller numbers:
     * resIdLowerZ is 2132017310, one below resIdUpperA at 2132017311, so this block sorted by
     * value starts at resIdLowerA (2132017182).
     */
    public static final int resIdLowerA = 2132017182;
    public static final int resIdLowerB = 2132017183;
    public static final int resIdLowerC = 2132017196;
    public static final int resIdLowerD = 2132017197;
    public static final int resIdLowerE = 2132017200;
    public static final int resIdLowerF = 2132017201;
    public static final int resIdLowerG = 2132017202;
    public static final int resIdLowerH = 2132017203;
    public static final int resIdLowerI = 2132017204;
    public static final int resIdLowerJ = 2132017210;
    public static final int resIdLowerK = 2132017212;
    public static final int resIdLowerL = 2132017213;
    public static final int resIdLowerM = 2132017214;
    public static final int resIdLowerN = 2132017228;
    public static final int resIdLowerO = 2132017229;
    public static final int resIdLowerP = 2132017230;
    public static final int resIdLowerQ = 2132017232;
    public static final int resIdLowerR = 2132017234;
    public static final int resIdLowerS = 2132017236;
    public static final int resIdLowerT = 2132017237;
    public static final int resIdLowerU = 2132017238;
    public static final int resIdLowerV = 2132017243;
    /**
     * resIdLowerW steps from 2132017243 to 2132017299, a gap of 56 inside the lowercase run, so
     * the run from resIdLowerA to resIdLowerZ spans 128 values for 26 names.
     */
    public static final int resIdLowerW = 2132017299;
    public static final int resIdLowerX = 2132017302;
    public static final int resIdLowerY = 2132017303;
    public static final int resIdLowerZ = 2132017310;

    /**
     * The suffix 0 block reuses the same 52 letter names. Its smallest value, resIdLowerA0 at
     * 2132017466, is one above resIdUpperZ at 2132017465, so the first two blocks do not overlap.
     */
    public static final int resIdUpperA0 = 2132017526;
    public static final int resIdUpperB0 = 2132017527;
    public static final int resIdUpperC0 = 2132017546;
    public static final int resIdUpperD0 = 2132017564;
    public static final int resIdUpperE0 = 2132017568;
    public static final int resIdUpperF0 = 2132017569;
    public static final int resIdUpperG0 = 2132017570;
    public static final int resIdUpperH0 = 2132017572;
    public static final int resIdUpperI0 = 2132017573;
    public static final int resIdUpperJ0 = 2132017575;
    public static final int resIdUpperK0 = 2132017576;
    public static final int resIdUpperL0 = 2132017577;
    public static final int resIdUpperM0 = 2132017578;
    public static final int resIdUpperN0 = 2132017579;
    public static final int resIdUpperO0 = 2132017580;
    public static final int resIdUpperP0 = 2132017582;
    public static final int resIdUpperQ0 = 2132017583;
    public static final int resIdUpperR0 = 2132017584;
    public static final int resIdUpperS0 = 2132017586;
    public static final int resIdUpperT0 = 2132017591;
    public static final int resIdUpperU0 = 2132017592;
    /**
     * resIdUpperV0 at 2132017650 is 58 above resIdUpperU0 (2132017592), while the values from
     * resIdUpperE0 to resIdUpperU0 all lie within a span of 24.
     */
    public static final int resIdUpperV0 = 2132017650;
    public static final int resIdUpperW0 = 2132017673;
    public static final int resIdUpperX0 = 2132017675;
    public static final int resIdUpperY0 = 2132017677;
    public static final int resIdUpperZ0 = 2132017678;
    /**
     * As in the first block, the lowercase names hold the lower values, from 2132017466 up to
     * resIdLowerZ0 at 2132017525, one below resIdUpperA0 (2132017526).
     */
    public static final int resIdLowerA0 = 2132017466;
    public static final int resIdLowerB0 = 2132017468;
    public static final int resIdLowerC0 = 2132017476;
    public static final int resIdLowerD0 = 2132017477;
    public static final int resIdLowerE0 = 2132017481;
    public static final int resIdLowerF0 = 2132017486;
    public static final int resIdLowerG0 = 2132017487;
    public static final int resIdLowerH0 = 2132017489;
    public static final int resIdLowerI0 = 2132017490;
    public static final int resIdLowerJ0 = 2132017491;
    public static final int resIdLowerK0 = 2132017492;
    public static final int resIdLowerL0 = 2132017493;
    public static final int resIdLowerM0 = 2132017496;
    public static final int resIdLowerN0 = 2132017497;
    public static final int resIdLowerO0 = 2132017498;
    public static final int resIdLowerP0 = 2132017500;
    public static final int resIdLowerQ0 = 2132017501;
    public static final int resIdLowerR0 = 2132017502;
    public static final int resIdLowerS0 = 2132017505;
    public static final int resIdLowerT0 = 2132017506;
    public static final int resIdLowerU0 = 2132017510;
    public static final int resIdLowerV0 = 2132017512;
    public static final int resIdLowerW0 = 2132017520;
    public static final int resIdLowerX0 = 2132017522;
    public static final int resIdLowerY0 = 2132017524;
    public static final int resIdLowerZ0 = 2132017525;

    /**
     * The suffix 1 block keeps the ascending order across the boundary: resIdLowerA1 at 2132017679
     * comes directly after resIdUpperZ0 at 2132017678.
     */
    public static final int resIdUpperA1 = 2132017833;
    public static final int resIdUpperB1 = 2132017834;
    public static final int resIdUpperC1 = 2132017835;
    public static final int resIdUpperD1 = 2132017836;
    public static final int resIdUpperE1 = 2132017837;
    public static final int resIdUpperF1 = 2132017838;
    public static final int resIdUpperG1 = 2132017839;
    /**
     * resIdUpperA1 to resIdUpperG1 are consecutive (2132017833 to 2132017839), but resIdUpperH1 is
     * 2132017841, so counting 7 up from resIdUpperA1 gives 2132017840, which no field here holds.
     */
    public static final int resIdUpperH1 = 2132017841;
    public static final int resIdUpperI1 = 2132017842;
    public static final int resIdUpperJ1 = 2132017843;
    public static final int resIdUpperK1 = 2132017844;
    public static final int resIdUpperL1 = 2132017845;
    public static final int resIdUpperM1 = 2132017846;
    public static final int resIdUpperN1 = 2132017847;
    public static final int resIdUpperO1 = 2132017857;
    public static final int resIdUpperP1 = 2132017873;
    public static final int resIdUpperQ1 = 2132017875;
    public static final int resIdUpperR1 = 2132017886;
    public static final int resIdUpperS1 = 2132017888;
    public static final int resIdUpperT1 = 2132017913;
    public static final int resIdUpperU1 = 2132017914;
    /**
     * resIdUpperV1 through resIdUpperZ1 are consecutive, 2132017959 to 2132017963, after a step of
     * 45 from resIdUpperU1 (2132017914).
     */
    public static final int resIdUpperV1 = 2132017959;
    public static final int resIdUpperW1 = 2132017960;
    public static final int resIdUpperX1 = 2132017961;
    public static final int resIdUpperY1 = 2132017962;
    public static final int resIdUpperZ1 = 2132017963;
    public static final int resIdLowerA1 = 2132017679;
    public static final int resIdLowerB1 = 2132017680;
    public static final int resIdLowerC1 = 2132017681;
    public static final int resIdLowerD1 = 2132017683;
    public static final int resIdLowerE1 = 2132017685;
    public static final int resIdLowerF1 = 2132017686;
    public static final int resIdLowerG1 = 2132017687;
    public static final int resIdLowerH1 = 2132017688;
    public static final int resIdLowerI1 = 2132017689;
    public static final int resIdLowerJ1 = 2132017693;
    public static final int resIdLowerK1 = 2132017694;
    /**
     * resIdLowerL1 jumps from 2132017694 to 2132017746, and resIdLowerM1 goes on to 2132017814.
     * Java would accept two fields with the same value, yet none of the 312 literals in this class
     * repeats one.
     */
    public static final int resIdLowerL1 = 2132017746;
    public static final int resIdLowerM1 = 2132017814;
    public static final int resIdLowerN1 = 2132017815;
    public static final int resIdLowerO1 = 2132017818;
    public static final int resIdLowerP1 = 2132017821;
    public static final int resIdLowerQ1 = 2132017822;
    public static final int resIdLowerR1 = 2132017823;
    public static final int resIdLowerS1 = 2132017824;
    public static final int resIdLowerT1 = 2132017825;
    public static final int resIdLowerU1 = 2132017826;
    public static final int resIdLowerV1 = 2132017827;
    public static final int resIdLowerW1 = 2132017828;
    public static final int resIdLowerX1 = 2132017830;
    public static final int resIdLowerY1 = 2132017831;
    public static final int resIdLowerZ1 = 2132017832;

    /**
     * The suffix 2 block's lowest value is resIdLowerA2 at 2132017994. That is 31 above
     * resIdUpperZ1 (2132017963), the largest jump from one block to the next.
     */
    public static final int resIdUpperA2 = 2132018101;
    public static final int resIdUpperB2 = 2132018104;
    public static final int resIdUpperC2 = 2132018132;
    public static final int resIdUpperD2 = 2132018138;
    public static final int resIdUpperE2 = 2132018141;
    public static final int resIdUpperF2 = 2132018147;
    public static final int resIdUpperG2 = 2132018152;
    public static final int resIdUpperH2 = 2132018153;
    public static final int resIdUpperI2 = 2132018154;
    public static final int resIdUpperJ2 = 2132018156;
    public static final int resIdUpperK2 = 2132018159;
    public static final int resIdUpperL2 = 2132018161;
    public static final int resIdUpperM2 = 2132018162;
    public static final int resIdUpperN2 = 2132018163;
    public static final int resIdUpperO2 = 2132018164;
    public static final int resIdUpperP2 = 2132018165;
    public static final int resIdUpperQ2 = 2132018166;
    public static final int resIdUpperR2 = 2132018167;
    public static final int resIdUpperS2 = 2132018174;
    /**
     * resIdUpperT2 at 2132018196 is 22 above resIdUpperS2 (2132018174); the uppercase run of this
     * block ends at resIdUpperZ2 = 2132018213.
     */
    public static final int resIdUpperT2 = 2132018196;
    public static final int resIdUpperU2 = 2132018197;
    public static final int resIdUpperV2 = 2132018199;
    public static final int resIdUpperW2 = 2132018202;
    public static final int resIdUpperX2 = 2132018211;
    public static final int resIdUpperY2 = 2132018212;
    public static final int resIdUpperZ2 = 2132018213;
    public static final int resIdLowerA2 = 2132017994;
    public static final int resIdLowerB2 = 2132017995;
    /**
     * resIdLowerC2 leaps from 2132017995 to 2132018058, so this lowercase run spans 2132017994 to
     * 2132018100 and ends one below resIdUpperA2 at 2132018101.
     */
    public static final int resIdLowerC2 = 2132018058;
    public static final int resIdLowerD2 = 2132018063;
    public static final int resIdLowerE2 = 2132018066;
    public static final int resIdLowerF2 = 2132018067;
    public static final int resIdLowerG2 = 2132018068;
    public static final int resIdLowerH2 = 2132018069;
    public static final int resIdLowerI2 = 2132018070;
    public static final int resIdLowerJ2 = 2132018071;
    public static final int resIdLowerK2 = 2132018073;
    public static final int resIdLowerL2 = 2132018074;
    public static final int resIdLowerM2 = 2132018075;
    public static final int resIdLowerN2 = 2132018076;
    public static final int resIdLowerO2 = 2132018077;
    public static final int resIdLowerP2 = 2132018078;
    public static final int resIdLowerQ2 = 2132018079;
    public static final int resIdLowerR2 = 2132018080;
    public static final int resIdLowerS2 = 2132018081;
    public static final int resIdLowerT2 = 2132018083;
    public static final int resIdLowerU2 = 2132018084;
    public static final int resIdLowerV2 = 2132018085;
    public static final int resIdLowerW2 = 2132018092;
    public static final int resIdLowerX2 = 2132018095;
    public static final int resIdLowerY2 = 2132018098;
    public static final int resIdLowerZ2 = 2132018100;

    /**
     * Unlike the blocks before it, the suffix 3 block's two runs are not adjacent: resIdLowerZ3 is
     * 2132018259 and resIdUpperA3 is 2132018261, so no field here holds 2132018260.
     */
    public static final int resIdUpperA3 = 2132018261;
    public static final int resIdUpperB3 = 2132018263;
    public static final int resIdUpperC3 = 2132018271;
    public static final int resIdUpperD3 = 2132018272;
    public static final int resIdUpperE3 = 2132018273;
    public static final int resIdUpperF3 = 2132018274;
    public static final int resIdUpperG3 = 2132018275;
    public static final int resIdUpperH3 = 2132018276;
    public static final int resIdUpperI3 = 2132018285;
    public static final int resIdUpperJ3 = 2132018290;
    public static final int resIdUpperK3 = 2132018306;
    public static final int resIdUpperL3 = 2132018307;
    public static final int resIdUpperM3 = 2132018308;
    public static final int resIdUpperN3 = 2132018313;
    public static final int resIdUpperO3 = 2132018317;
    public static final int resIdUpperP3 = 2132018321;
    public static final int resIdUpperQ3 = 2132018325;
    public static final int resIdUpperR3 = 2132018337;
    /**
     * resIdUpperS3 to resIdUpperX3 run consecutively from 2132018340 to 2132018345; only inside
     * such stretches does adding 1 move to the next letter.
     */
    public static final int resIdUpperS3 = 2132018340;
    public static final int resIdUpperT3 = 2132018341;
    public static final int resIdUpperU3 = 2132018342;
    public static final int resIdUpperV3 = 2132018343;
    public static final int resIdUpperW3 = 2132018344;
    public static final int resIdUpperX3 = 2132018345;
    public static final int resIdUpperY3 = 2132018349;
    public static final int resIdUpperZ3 = 2132018350;
    /**
     * resIdLowerA3 at 2132018214 is one above resIdUpperZ2 at 2132018213, so the suffix 2 and
     * suffix 3 blocks meet without a gap.
     */
    public static final int resIdLowerA3 = 2132018214;
    public static final int resIdLowerB3 = 2132018215;
    public static final int resIdLowerC3 = 2132018216;
    public static final int resIdLowerD3 = 2132018217;
    public static final int resIdLowerE3 = 2132018218;
    public static final int resIdLowerF3 = 2132018219;
    public static final int resIdLowerG3 = 2132018220;
    public static final int resIdLowerH3 = 2132018221;
    public static final int resIdLowerI3 = 2132018222;
    public static final int resIdLowerJ3 = 2132018223;
    public static final int resIdLowerK3 = 2132018224;
    public static final int resIdLowerL3 = 2132018226;
    public static final int resIdLowerM3 = 2132018228;
    public static final int resIdLowerN3 = 2132018229;
    public static final int resIdLowerO3 = 2132018233;
    public static final int resIdLowerP3 = 2132018234;
    public static final int resIdLowerQ3 = 2132018235;
    public static final int resIdLowerR3 = 2132018236;
    public static final int resIdLowerS3 = 2132018237;
    public static final int resIdLowerT3 = 2132018238;
    public static final int resIdLowerU3 = 2132018243;
    public static final int resIdLowerV3 = 2132018245;
    public static final int resIdLowerW3 = 2132018246;
    public static final int resIdLowerX3 = 2132018256;
    public static final int resIdLowerY3 = 2132018258;
    public static final int resIdLowerZ3 = 2132018259;

    /**
     * The suffix 4 block is the last numeric one; its uppercase run ends at resIdUpperZ4 =
     * 2132018615, the largest literal in this class.
     */
    public static final int resIdUpperA4 = 2132018404;
    public static final int resIdUpperB4 = 2132018405;
    public static final int resIdUpperC4 = 2132018406;
    public static final int resIdUpperD4 = 2132018407;
    public static final int resIdUpperE4 = 2132018408;
    public static final int resIdUpperF4 = 2132018410;
    public static final int resIdUpperG4 = 2132018411;
    /**
     * resIdUpperH4 steps from 2132018411 to 2132018567, a jump of 156 and the widest between
     * consecutive letters of any run in the class.
     */
    public static final int resIdUpperH4 = 2132018567;
    public static final int resIdUpperI4 = 2132018568;
    public static final int resIdUpperJ4 = 2132018569;
    public static final int resIdUpperK4 = 2132018570;
    public static final int resIdUpperL4 = 2132018575;
    public static final int resIdUpperM4 = 2132018577;
    public static final int resIdUpperN4 = 2132018578;
    public static final int resIdUpperO4 = 2132018588;
    public static final int resIdUpperP4 = 2132018589;
    public static final int resIdUpperQ4 = 2132018592;
    public static final int resIdUpperR4 = 2132018598;
    public static final int resIdUpperS4 = 2132018605;
    public static final int resIdUpperT4 = 2132018607;
    public static final int resIdUpperU4 = 2132018608;
    public static final int resIdUpperV4 = 2132018609;
    public static final int resIdUpperW4 = 2132018610;
    public static final int resIdUpperX4 = 2132018611;
    public static final int resIdUpperY4 = 2132018612;
    public static final int resIdUpperZ4 = 2132018615;
    /**
     * resIdLowerA4 at 2132018353 sits 3 above resIdUpperZ3 (2132018350), so no field in this class
     * holds 2132018351 or 2132018352.
     */
    public static final int resIdLowerA4 = 2132018353;
    public static final int resIdLowerB4 = 2132018354;
    public static final int resIdLowerC4 = 2132018365;
    public static final int resIdLowerD4 = 2132018367;
    public static final int resIdLowerE4 = 2132018368;
    public static final int resIdLowerF4 = 2132018369;
    public static final int resIdLowerG4 = 2132018370;
    public static final int resIdLowerH4 = 2132018377;
    public static final int resIdLowerI4 = 2132018379;
    public static final int resIdLowerJ4 = 2132018380;
    public static final int resIdLowerK4 = 2132018382;
    public static final int resIdLowerL4 = 2132018383;
    public static final int resIdLowerM4 = 2132018384;
    public static final int resIdLowerN4 = 2132018385;
    public static final int resIdLowerO4 = 2132018386;
    public static final int resIdLowerP4 = 2132018387;
    public static final int resIdLowerQ4 = 2132018388;
    public static final int resIdLowerR4 = 2132018389;
    public static final int resIdLowerS4 = 2132018390;
    /**
     * resIdLowerT4 at 2132018397 is 7 above resIdLowerS4 (2132018390). From there resIdLowerT4 to
     * resIdLowerZ4 run consecutively up to 2132018403, one below resIdUpperA4.
     */
    public static final int resIdLowerT4 = 2132018397;
    public static final int resIdLowerU4 = 2132018398;
    public static final int resIdLowerV4 = 2132018399;
    public static final int resIdLowerW4 = 2132018400;
    public static final int resIdLowerX4 = 2132018401;
    public static final int resIdLowerY4 = 2132018402;
    public static final int resIdLowerZ4 = 2132018403;
    /** String resources under the names the code uses (they point at R, unlike the numbers above). */
    public static final int no_next_item = R.string.no_next_item;
    /**
     * These initializers read fields of the imported R class, so they are constant variables only
     * if those R fields are compile-time constants themselves. Otherwise each value is assigned
     * when this class is initialized, is not inlined into callers, and cannot be a switch case
     * label.
     */
    public static final int no_previous_item = R.string.no_previous_item;
    public static final int no_random_item = R.string.no_random_item;
    public static final int ads_policy = R.string.ads_policy;
    /**
     * Each line names its R field explicitly, so renaming or removing a string resource makes this
     * class fail to compile until the matching line is updated. The field name on the left can
     * stay as callers know it.
     */
    public static final int word_not_found = R.string.word_not_found;
    public static final int language_not_supported = R.string.language_not_supported;
    public static final int copy_format = R.string.copy_format;
    public static final int copied = R.string.copied;
    public static final int item_exists = R.string.item_exists;
    public static final int edit_item = R.string.edit_item;
    /**
     * From here to the end the field names are camelCase while the R fields they copy are
     * snake_case; for example, showSixTimes reads R.string.show_six_times, so a search for one
     * spelling misses the other.
     */
    public static final int showAlways = R.string.show_always;
    public static final int showOnce = R.string.show_once;
    public static final int showSixTimes = R.string.show_six_times;
    public static final int showNever = R.string.show_never;
    public static final int displayOptionsTitle = R.string.display_options_title;
    /**
     * restartMessage is the last constant; a string added to R is reachable through this class
     * only after a line like these is added for it.
     */
    public static final int restartMessage = R.string.restart_message;
}
