/*
 * Holds shared int arrays of attribute ids for styleable resources. The first 26 fields give a
 * second name to arrays on the generated R.styleable class, so each of them and its source denote
 * one array object. Every later field is an array literal written out in full. Each non-empty
 * literal lists its values in strictly ascending order, so no array repeats a value. Several
 * literals share long runs of values, and a few are equal element for element. All fields are
 * filled once, by the class's static initialization on first access, and no code in the class
 * reads them.
 */
package com.raldatra.android;

/**
 * Attribute id arrays for styleable resources.
 */
public final class StyleableAttrIds {
    // The widgets' styleables, declared in res/values/attrs_widgets.xml.
    public static final int[] ConstrainedFrameLayout = R.styleable.ConstrainedFrameLayout;
    /**
     * The field name ctSectionHeaderView differs from the R.styleable name it takes,
     * SectionHeaderView. A text search for one name will not find the other, so look up both when
     * tracing where this array is used.
     */
    public static final int[] ctSectionHeaderView = R.styleable.SectionHeaderView;
    public static final int[] EdgeEffectHelper = R.styleable.EdgeEffectHelper;
    public static final int[] EmptyView = R.styleable.EmptyView;
    /**
     * These three upper-case fields each alias a separate R.styleable array, and FloatingHintBase
     * below aliases a fourth. The naming style switches between upper case and mixed case from
     * field to field, so each must be referenced exactly as spelled.
     */
    public static final int[] FLOATING_HINT_BUTTON = R.styleable.FloatingHintButton;
    public static final int[] FLOATING_HINT_SPINNER = R.styleable.FloatingHintSpinner;
    public static final int[] FLOATING_HINT_TEXT_FIELD = R.styleable.FloatingHintTextField;
    public static final int[] FloatingHintBase = R.styleable.FloatingHintBase;
    /**
     * FLOW_LAYOUT takes R.styleable.CtFlowLayout, whose name has a prefix that the field name
     * drops. SearchView and R.styleable.CtSearchView further down differ in the same way.
     */
    public static final int[] FLOW_LAYOUT = R.styleable.CtFlowLayout;
    /**
     * The naming style changes here as well: inquiryViewAttrs is lower camel case with a suffix,
     * and it aliases R.styleable.InquiryView.
     */
    public static final int[] inquiryViewAttrs = R.styleable.InquiryView;
    public static final int[] NOTICE_LAYOUT = R.styleable.NoticeLayout;
    public static final int[] NOTICE_VIEW = R.styleable.NoticeView;
    public static final int[] pageIndicator = R.styleable.PageIndicator;
    public static final int[] PROGRESS_LABEL = R.styleable.ProgressLabel;
    public static final int[] QUANTITY_PICKER = R.styleable.QuantityPicker;
    public static final int[] RadioOptionView = R.styleable.RadioOptionView;
    public static final int[] RealTimeTextView = R.styleable.RealTimeTextView;
    /**
     * This field is an int array that takes R.styleable.ScrollView; it is not a widget class.
     * Inside this class, a bare ScrollView in expression position resolves to this field before
     * any type of the same simple name.
     */
    public static final int[] ScrollView = R.styleable.ScrollView;
    public static final int[] SearchView = R.styleable.CtSearchView;
    public static final int[] SectionLinearLayout = R.styleable.SectionLinearLayout;
    public static final int[] SEGMENTED_CONTROL_VIEW = R.styleable.SegmentedControlView;
    public static final int[] StatefulView = R.styleable.StatefulView;
    public static final int[] StationSearchView = R.styleable.StationSearchView;
    public static final int[] StepperView = R.styleable.StepperView;
    public static final int[] TabBarView = R.styleable.TabBarView;
    public static final int[] TransportationMeansView = R.styleable.TransportationMeansView;
    /**
     * attrSetLA has 29 values, so its valid positions run from 0 to 28. Android's
     * obtainStyledAttributes returns results indexed by position in the array passed in. A value
     * added here therefore has to go at its sorted place, and it shifts every later position by
     * one.
     */
    public static final int[] attrSetLA = new int[]{
        2130903105,
        2130903112,
        2130903113,
        2130903294,
        2130903295,
        2130903296,
        2130903297,
        2130903298,
        2130903299,
        2130903464,
        2130903484,
        2130903485,
        2130903513,
        2130903604,
        2130903611,
        2130903617,
        2130903618,
        2130903621,
        2130903640,
        2130903660,
        2130903777,
        2130903865,
        2130903917,
        2130903924,
        2130903925,
        2130904035,
        2130904039,
        2130904143,
        2130904155
    };
    /**
     * attrSetLB has one value, so position 0 is its only position. That value, 16842931, is also
     * the first element of attrSetUX and of attrSetUM0.
     */
    public static final int[] attrSetLB = new int[]{
        16842931
    };
    /**
     * attrSetLC has a single value, 16843071, which also appears in attrSetUC, attrSetUQ,
     * attrSetUR, attrSetUU, attrSetUV, attrSetLP2 and attrSetLS2.
     */
    public static final int[] attrSetLC = new int[]{
        16843071
    };
    /**
     * attrSetLD has length 0, so any indexed read throws ArrayIndexOutOfBoundsException and a loop
     * over it runs zero times. attrSetLN, attrSetLT, attrSetUE0, attrSetUF0 and attrSetUG0 are
     * empty in the same way. Each new int[]{} is a distinct object, so == between two of them is
     * false.
     */
    public static final int[] attrSetLD = new int[]{};
    /**
     * Five of attrSetLE's six values also appear in attrSetLA. Only 2130903242 does not, so
     * attrSetLE is not a subset of attrSetLA, even though both begin with 2130903105 and
     * 2130903112.
     */
    public static final int[] attrSetLE = new int[]{
        2130903105,
        2130903112,
        2130903242,
        2130903604,
        2130904039,
        2130904155
    };
    /**
     * attrSetLF has two values, at positions 0 and 1; neither appears in the other arrays near it.
     */
    public static final int[] attrSetLF = new int[]{
        2130903534,
        2130903647
    };
    /**
     * attrSetLG has eight values. Because order is ascending, its one value near 16.8 million sits
     * at position 0, ahead of the seven values above two billion. The same split, smaller values
     * first, recurs in every mixed array below.
     */
    public static final int[] attrSetLG = new int[]{
        16842994,
        2130903162,
        2130903163,
        2130903766,
        2130903767,
        2130903861,
        2130903990,
        2130903992
    };
    /**
     * attrSetLH equals attrSetLC2 element for element: the same six values in the same order. They
     * are still two objects, so == compares false while java.util.Arrays.equals compares true.
     * Editing one leaves the other as it was.
     */
    public static final int[] attrSetLH = new int[]{
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };
    /**
     * attrSetLI has two values. Its second, 16843161, is also the first value of attrSetLJ and the
     * only value of attrSetLD2.
     */
    public static final int[] attrSetLI = new int[]{
        16842960,
        16843161
    };
    /**
     * attrSetLJ has four values. Its first value matches the last value of attrSetLI, and its
     * other three, 16843849 to 16843851, are consecutive.
     */
    public static final int[] attrSetLJ = new int[]{
        16843161,
        16843849,
        16843850,
        16843851
    };
    /**
     * attrSetLK has eight values, at positions 0 to 7. The three values below two billion fill
     * positions 0 to 2, so its first value above two billion, 2130903513, sits at position 3.
     */
    public static final int[] attrSetLK = new int[]{
        16842964,
        16843919,
        16844096,
        2130903513,
        2130903535,
        2130903756,
        2130903757,
        2130904028
    };
    /**
     * attrSetLL skips 2130904022 in its run from 2130904020 to 2130904024, so its four values do
     * not step evenly. Position 2 holds 2130904023, not 2130904022. The skipped value appears in
     * attrSetUY0.
     */
    public static final int[] attrSetLL = new int[]{
        2130904020,
        2130904021,
        2130904023,
        2130904024
    };
    /**
     * attrSetLM has two consecutive values, 2130903753 and 2130903754; position 1 holds the first
     * plus one.
     */
    public static final int[] attrSetLM = new int[]{
        2130903753,
        2130903754
    };
    public static final int[] attrSetLN = new int[]{};
    /**
     * attrSetLO has four values. Its last two, 2130904141 and 2130904142, are consecutive, while
     * 2130904011 stands apart.
     */
    public static final int[] attrSetLO = new int[]{
        16843033,
        2130904011,
        2130904141,
        2130904142
    };
    /**
     * attrSetLP has four values. Its first, 16843074, also appears in attrSetLH2, and its other
     * three, 2130904137 to 2130904139, are consecutive.
     */
    public static final int[] attrSetLP = new int[]{
        16843074,
        2130904137,
        2130904138,
        2130904139
    };
    /**
     * attrSetLQ has seven values. The run 16843117 to 16843120 also appears in attrSetLL0, which
     * continues it with 16843121.
     */
    public static final int[] attrSetLQ = new int[]{
        16842804,
        16843117,
        16843118,
        16843119,
        16843120,
        16843666,
        16843667
    };
    /**
     * attrSetLR has 22 values, at positions 0 to 21. Four of them, 2130903582, 2130903591,
     * 2130904079 and 2130904113, are also the last four values of attrSetLM2, in the same order.
     */
    public static final int[] attrSetLR = new int[]{
        16842804,
        2130903099,
        2130903100,
        2130903101,
        2130903102,
        2130903103,
        2130903497,
        2130903498,
        2130903499,
        2130903500,
        2130903502,
        2130903503,
        2130903504,
        2130903505,
        2130903516,
        2130903560,
        2130903582,
        2130903591,
        2130903683,
        2130903759,
        2130904079,
        2130904113
    };
    /**
     * attrSetLS is the longest literal here, with 127 values at positions 0 to 126. Its run from
     * 2130903042 to 2130903054 resumes at 2130903056, so 2130903055 is absent here, though
     * attrSetLH1 contains it. Adding or removing a value anywhere shifts the position of every
     * later one.
     */
    public static final int[] attrSetLS = new int[]{
        16842839,
        16842926,
        2130903042,
        2130903043,
        2130903044,
        2130903045,
        2130903046,
        2130903047,
        2130903048,
        2130903049,
        2130903050,
        2130903051,
        2130903052,
        2130903053,
        2130903054,
        2130903056,
        2130903057,
        2130903058,
        2130903059,
        2130903060,
        2130903061,
        2130903062,
        2130903063,
        2130903064,
        2130903065,
        2130903066,
        2130903067,
        2130903068,
        2130903069,
        2130903070,
        2130903071,
        2130903072,
        2130903073,
        2130903074,
        2130903078,
        2130903079,
        2130903080,
        2130903081,
        2130903082,
        2130903098,
        2130903138,
        2130903155,
        2130903156,
        2130903157,
        2130903158,
        2130903159,
        2130903165,
        2130903166,
        2130903191,
        2130903200,
        2130903250,
        2130903251,
        2130903252,
        2130903253,
        2130903254,
        2130903255,
        2130903256,
        2130903263,
        2130903264,
        2130903271,
        2130903310,
        2130903481,
        2130903482,
        2130903483,
        2130903487,
        2130903491,
        2130903507,
        2130903508,
        2130903510,
        2130903511,
        2130903512,
        2130903617,
        2130903634,
        2130903762,
        2130903763,
        2130903764,
        2130903765,
        2130903768,
        2130903769,
        2130903770,
        2130903771,
        2130903772,
        2130903773,
        2130903774,
        2130903775,
        2130903776,
        2130903891,
        2130903892,
        2130903893,
        2130903916,
        2130903918,
        2130903932,
        2130903934,
        2130903935,
        2130903936,
        2130903963,
        2130903969,
        2130903970,
        2130903971,
        2130904003,
        2130904004,
        2130904046,
        2130904090,
        2130904092,
        2130904093,
        2130904094,
        2130904096,
        2130904097,
        2130904098,
        2130904099,
        2130904107,
        2130904108,
        2130904161,
        2130904162,
        2130904163,
        2130904164,
        2130904199,
        2130904213,
        2130904214,
        2130904215,
        2130904216,
        2130904217,
        2130904218,
        2130904219,
        2130904220,
        2130904221,
        2130904222
    };
    public static final int[] attrSetLT = new int[]{};
    /**
     * attrSetLU has seven values, at positions 0 to 6. None of them is below two billion.
     */
    public static final int[] attrSetLU = new int[]{
        2130903106,
        2130903116,
        2130903118,
        2130903619,
        2130903810,
        2130903872,
        2130904198
    };
    /**
     * attrSetLV has nine values. It shares 2130904171 with attrSetUX1 but not 2130904174 or
     * 2130904176, which fall in the gaps of that array.
     */
    public static final int[] attrSetLV = new int[]{
        16843065,
        2130903609,
        2130903642,
        2130903822,
        2130903983,
        2130903985,
        2130904171,
        2130904174,
        2130904176
    };
    /**
     * attrSetLW has eleven values. Its last three, 2130903884, 2130903886 and 2130903887, also
     * appear in attrSetLY and attrSetUB0.
     */
    public static final int[] attrSetLW = new int[]{
        2130903114,
        2130903513,
        2130903547,
        2130903548,
        2130903549,
        2130903550,
        2130903551,
        2130903612,
        2130903884,
        2130903886,
        2130903887
    };
    public static final int[] attrSetLX = new int[]{
        2130903655
    };
    /**
     * attrSetLY has 18 values, at positions 0 to 17. All four values of attrSetUB0 appear in it,
     * and so do 2130903977 and 2130903980, the pair that makes up attrSetLB1.
     */
    public static final int[] attrSetLY = new int[]{
        16843039,
        16843840,
        2130903114,
        2130903125,
        2130903126,
        2130903127,
        2130903128,
        2130903129,
        2130903131,
        2130903132,
        2130903133,
        2130903598,
        2130903884,
        2130903886,
        2130903887,
        2130903890,
        2130903977,
        2130903980
    };
    public static final int[] attrSetLZ = new int[]{
        2130903084
    };
    /**
     * attrSetUA has ten values. The first five are consecutive, from 2130903353 to 2130903357, so
     * positions 0 to 4 hold 2130903353 plus the position. From position 5 the values jump to
     * 2130903401.
     */
    public static final int[] attrSetUA = new int[]{
        2130903353,
        2130903354,
        2130903355,
        2130903356,
        2130903357,
        2130903401,
        2130903402,
        2130903438,
        2130903454,
        2130903455
    };
    public static final int[] attrSetUB = new int[]{
        2130903931,
        2130903982
    };
    /**
     * attrSetUC has 13 values. Its five values from 2130903300 to 2130903306 skip 2130903302 and
     * 2130903305. attrSetUU1 holds the full run of seven.
     */
    public static final int[] attrSetUC = new int[]{
        16843071,
        16843072,
        2130903169,
        2130903170,
        2130903171,
        2130903173,
        2130903174,
        2130903175,
        2130903300,
        2130903301,
        2130903303,
        2130903304,
        2130903306
    };
    /**
     * attrSetUD is ten consecutive values from 2130903177 to 2130903186, so position i holds
     * 2130903177 + i. For example, position 4 holds 2130903181.
     */
    public static final int[] attrSetUD = new int[]{
        2130903177,
        2130903178,
        2130903179,
        2130903180,
        2130903181,
        2130903182,
        2130903183,
        2130903184,
        2130903185,
        2130903186
    };
    public static final int[] attrSetUE = new int[]{
        16843016,
        2130903188,
        2130903189,
        2130903190
    };
    /**
     * attrSetUF has 42 values, at positions 0 to 41. It holds seven values below two billion, so
     * its first larger value, 2130903194, is at position 7.
     */
    public static final int[] attrSetUF = new int[]{
        16842804,
        16842901,
        16842904,
        16842923,
        16843039,
        16843087,
        16843237,
        2130903194,
        2130903195,
        2130903198,
        2130903199,
        2130903201,
        2130903202,
        2130903203,
        2130903205,
        2130903206,
        2130903207,
        2130903208,
        2130903209,
        2130903210,
        2130903211,
        2130903216,
        2130903217,
        2130903218,
        2130903220,
        2130903235,
        2130903236,
        2130903237,
        2130903238,
        2130903239,
        2130903240,
        2130903241,
        2130903526,
        2130903610,
        2130903622,
        2130903626,
        2130903947,
        2130903977,
        2130903980,
        2130903987,
        2130904109,
        2130904118
    };
    /**
     * attrSetUG has seven values. It shares 2130903972 and 2130903994 with attrSetUV0, but not
     * that array's first value, 2130903192.
     */
    public static final int[] attrSetUG = new int[]{
        2130903193,
        2130903212,
        2130903213,
        2130903214,
        2130903972,
        2130903993,
        2130903994
    };
    /**
     * attrSetUH is eight consecutive values from 2130903331 to 2130903338, so position i holds
     * 2130903331 + i. Position 7 holds the last value.
     */
    public static final int[] attrSetUH = new int[]{
        2130903331,
        2130903332,
        2130903333,
        2130903334,
        2130903335,
        2130903336,
        2130903337,
        2130903338
    };
    public static final int[] attrSetUI = new int[]{
        2130903643,
        2130903645,
        2130903646
    };
    public static final int[] attrSetUJ = new int[]{
        2130903231,
        2130903234
    };
    public static final int[] attrSetUK = new int[]{
        2130903232,
        2130903802,
        2130903973
    };
    /**
     * attrSetUL has 20 values. Positions 3 to 9 hold the seven consecutive values from 2130903537
     * to 2130903543.
     */
    public static final int[] attrSetUL = new int[]{
        2130903246,
        2130903247,
        2130903308,
        2130903537,
        2130903538,
        2130903539,
        2130903540,
        2130903541,
        2130903542,
        2130903543,
        2130903546,
        2130903593,
        2130903814,
        2130903956,
        2130903958,
        2130904029,
        2130904143,
        2130904145,
        2130904146,
        2130904160
    };
    public static final int[] attrSetUM = new int[]{
        2130903691,
        2130903692
    };
    public static final int[] attrSetUN = new int[]{
        16843173,
        16843551,
        16844359,
        2130903085,
        2130903679
    };
    /**
     * attrSetUO has four values. Its 2130903167 is also the first value of attrSetUZ0 and
     * attrSetLA1.
     */
    public static final int[] attrSetUO = new int[]{
        16843015,
        2130903160,
        2130903167,
        2130903168
    };
    public static final int[] attrSetUP = new int[]{
        2130903398,
        2130903400
    };
    /**
     * attrSetUQ has 124 values, at positions 0 to 123. attrSetUU and attrSetUV share most of its
     * values, but all three differ, so a position in one does not match the same position in
     * another.
     */
    public static final int[] attrSetUQ = new int[]{
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130903088,
        2130903089,
        2130903120,
        2130903121,
        2130903122,
        2130903187,
        2130903289,
        2130903290,
        2130903496,
        2130903562,
        2130903563,
        2130903564,
        2130903565,
        2130903566,
        2130903567,
        2130903568,
        2130903569,
        2130903570,
        2130903571,
        2130903572,
        2130903573,
        2130903574,
        2130903576,
        2130903577,
        2130903578,
        2130903579,
        2130903580,
        2130903600,
        2130903693,
        2130903694,
        2130903695,
        2130903696,
        2130903697,
        2130903698,
        2130903699,
        2130903700,
        2130903701,
        2130903702,
        2130903703,
        2130903704,
        2130903705,
        2130903706,
        2130903707,
        2130903708,
        2130903709,
        2130903710,
        2130903711,
        2130903712,
        2130903713,
        2130903714,
        2130903715,
        2130903716,
        2130903717,
        2130903718,
        2130903719,
        2130903720,
        2130903721,
        2130903722,
        2130903723,
        2130903724,
        2130903725,
        2130903726,
        2130903727,
        2130903728,
        2130903729,
        2130903730,
        2130903731,
        2130903732,
        2130903733,
        2130903734,
        2130903735,
        2130903736,
        2130903737,
        2130903738,
        2130903740,
        2130903741,
        2130903742,
        2130903743,
        2130903744,
        2130903745,
        2130903746,
        2130903747,
        2130903748,
        2130903751,
        2130903755,
        2130903855,
        2130903856,
        2130903901,
        2130903909,
        2130903914,
        2130903926,
        2130903927,
        2130903928,
        2130904179,
        2130904181,
        2130904183,
        2130904204
    };
    /**
     * attrSetUR has 115 values. It contains 2130903752, which attrSetUQ lacks, and the run
     * 16842965 to 16842969, which equals all of attrSetUR1. It lacks 2130903496, which attrSetUQ
     * has.
     */
    public static final int[] attrSetUR = new int[]{
        16842948,
        16842965,
        16842966,
        16842967,
        16842968,
        16842969,
        16842972,
        16842996,
        16842997,
        16842998,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843699,
        16843700,
        16843701,
        16843702,
        16843840,
        16844091,
        16844092,
        2130903120,
        2130903121,
        2130903122,
        2130903187,
        2130903224,
        2130903225,
        2130903226,
        2130903227,
        2130903228,
        2130903286,
        2130903289,
        2130903290,
        2130903562,
        2130903563,
        2130903564,
        2130903565,
        2130903566,
        2130903567,
        2130903568,
        2130903569,
        2130903570,
        2130903571,
        2130903572,
        2130903573,
        2130903574,
        2130903576,
        2130903577,
        2130903578,
        2130903579,
        2130903580,
        2130903600,
        2130903685,
        2130903693,
        2130903694,
        2130903695,
        2130903696,
        2130903697,
        2130903698,
        2130903699,
        2130903700,
        2130903701,
        2130903702,
        2130903703,
        2130903704,
        2130903705,
        2130903706,
        2130903707,
        2130903708,
        2130903709,
        2130903710,
        2130903711,
        2130903712,
        2130903713,
        2130903714,
        2130903715,
        2130903716,
        2130903717,
        2130903718,
        2130903719,
        2130903720,
        2130903721,
        2130903722,
        2130903723,
        2130903724,
        2130903725,
        2130903726,
        2130903727,
        2130903728,
        2130903729,
        2130903730,
        2130903731,
        2130903732,
        2130903733,
        2130903734,
        2130903735,
        2130903736,
        2130903737,
        2130903738,
        2130903740,
        2130903741,
        2130903742,
        2130903743,
        2130903744,
        2130903745,
        2130903746,
        2130903747,
        2130903748,
        2130903751,
        2130903752,
        2130903755
    };
    /**
     * attrSetUS is four consecutive values from 2130903937 to 2130903940; position i holds
     * 2130903937 + i.
     */
    public static final int[] attrSetUS = new int[]{
        2130903937,
        2130903938,
        2130903939,
        2130903940
    };
    public static final int[] attrSetUT = new int[]{
        2130903292,
        2130903913
    };
    /**
     * attrSetUU has 108 values, 16 fewer than attrSetUQ. It also contains 2130903857, which
     * attrSetUQ lacks, so it is not a subset of that array.
     */
    public static final int[] attrSetUU = new int[]{
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130903088,
        2130903089,
        2130903120,
        2130903121,
        2130903122,
        2130903187,
        2130903289,
        2130903496,
        2130903562,
        2130903563,
        2130903564,
        2130903565,
        2130903566,
        2130903567,
        2130903568,
        2130903569,
        2130903570,
        2130903571,
        2130903572,
        2130903573,
        2130903574,
        2130903576,
        2130903577,
        2130903578,
        2130903579,
        2130903580,
        2130903600,
        2130903693,
        2130903694,
        2130903695,
        2130903699,
        2130903703,
        2130903704,
        2130903705,
        2130903708,
        2130903709,
        2130903710,
        2130903711,
        2130903712,
        2130903713,
        2130903714,
        2130903715,
        2130903716,
        2130903717,
        2130903718,
        2130903719,
        2130903722,
        2130903727,
        2130903728,
        2130903731,
        2130903732,
        2130903733,
        2130903734,
        2130903735,
        2130903736,
        2130903737,
        2130903738,
        2130903740,
        2130903741,
        2130903742,
        2130903743,
        2130903744,
        2130903745,
        2130903746,
        2130903747,
        2130903748,
        2130903751,
        2130903755,
        2130903855,
        2130903856,
        2130903857,
        2130903901,
        2130903909,
        2130903914,
        2130903926,
        2130903927,
        2130903928,
        2130904179,
        2130904181,
        2130904183,
        2130904204
    };
    /**
     * attrSetUV has 122 values. It adds 16843189 and 16843190, which attrSetUQ lacks, and it omits
     * 2130903711 and 2130903734 from the run that attrSetUQ holds in full.
     */
    public static final int[] attrSetUV = new int[]{
        16842948,
        16842960,
        16842972,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843039,
        16843040,
        16843071,
        16843072,
        16843189,
        16843190,
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843701,
        16843702,
        16843770,
        16843840,
        2130903088,
        2130903089,
        2130903120,
        2130903121,
        2130903122,
        2130903187,
        2130903285,
        2130903289,
        2130903290,
        2130903480,
        2130903496,
        2130903562,
        2130903563,
        2130903564,
        2130903565,
        2130903566,
        2130903567,
        2130903568,
        2130903569,
        2130903570,
        2130903571,
        2130903572,
        2130903573,
        2130903574,
        2130903576,
        2130903577,
        2130903578,
        2130903579,
        2130903580,
        2130903600,
        2130903693,
        2130903694,
        2130903695,
        2130903696,
        2130903697,
        2130903698,
        2130903699,
        2130903700,
        2130903701,
        2130903702,
        2130903703,
        2130903704,
        2130903705,
        2130903706,
        2130903707,
        2130903708,
        2130903709,
        2130903710,
        2130903712,
        2130903713,
        2130903714,
        2130903715,
        2130903716,
        2130903717,
        2130903718,
        2130903719,
        2130903720,
        2130903721,
        2130903722,
        2130903723,
        2130903724,
        2130903725,
        2130903726,
        2130903727,
        2130903728,
        2130903729,
        2130903730,
        2130903731,
        2130903732,
        2130903733,
        2130903735,
        2130903736,
        2130903737,
        2130903738,
        2130903740,
        2130903741,
        2130903742,
        2130903743,
        2130903744,
        2130903745,
        2130903746,
        2130903747,
        2130903748,
        2130903751,
        2130903755,
        2130903855,
        2130903856,
        2130903901,
        2130903909,
        2130903914,
        2130903928,
        2130904181,
        2130904183
    };
    public static final int[] attrSetUW = new int[]{
        2130903678,
        2130904027
    };
    /**
     * attrSetUX has seven values. Its first is the single value of attrSetLB, and the rest lie
     * between 2130903688 and 2130903750.
     */
    public static final int[] attrSetUX = new int[]{
        16842931,
        2130903688,
        2130903689,
        2130903690,
        2130903739,
        2130903749,
        2130903750
    };
    public static final int[] attrSetUY = new int[]{
        2130903307,
        2130903323,
        2130903324,
        2130903492,
        2130903903,
        2130903954,
        2130903974,
        2130904189
    };
    /**
     * attrSetUZ has eleven values. Its run from 2130903458 to 2130903467 skips 2130903464, which
     * appears in attrSetLA.
     */
    public static final int[] attrSetUZ = new int[]{
        2130903096,
        2130903458,
        2130903459,
        2130903460,
        2130903461,
        2130903462,
        2130903463,
        2130903465,
        2130903466,
        2130903467,
        2130903820
    };
    /**
     * attrSetLA0 differs from attrSetLA in name only by the trailing digit. The two arrays share
     * no value, so one cannot stand in for the other.
     */
    public static final int[] attrSetLA0 = new int[]{
        2130903486,
        2130903488,
        2130903490
    };
    public static final int[] attrSetLB0 = new int[]{
        2130903094,
        2130903095,
        2130903119,
        2130903249,
        2130903501,
        2130903597,
        2130904002,
        2130904125
    };
    public static final int[] attrSetLC0 = new int[]{
        2130903363
    };
    public static final int[] attrSetLD0 = new int[]{
        2130903340,
        2130903441,
        2130903444
    };
    public static final int[] attrSetLE0 = new int[]{
        2130903245,
        2130903513,
        2130903544,
        2130903610,
        2130903987,
        2130903991
    };
    public static final int[] attrSetLF0 = new int[]{
        2130903123,
        2130903124
    };
    public static final int[] attrSetLG0 = new int[]{
        2130903894,
        2130903895
    };
    /**
     * attrSetLH0 has 17 values, at positions 0 to 16. Only its first value, 16842766, is below two
     * billion.
     */
    public static final int[] attrSetLH0 = new int[]{
        16842766,
        2130903114,
        2130903115,
        2130903137,
        2130903513,
        2130903526,
        2130903552,
        2130903553,
        2130903610,
        2130903620,
        2130903813,
        2130903923,
        2130903947,
        2130903977,
        2130903980,
        2130903987,
        2130904192
    };
    public static final int[] attrSetLI0 = new int[]{
        2130903123
    };
    public static final int[] attrSetLJ0 = new int[]{
        16843088
    };
    public static final int[] attrSetLK0 = new int[]{
        2130903351,
        2130903386,
        2130903388,
        2130903389
    };
    /**
     * attrSetLL0 has 13 values. Its last, 2130903379, is its only value above two billion and sits
     * at position 12.
     */
    public static final int[] attrSetLL0 = new int[]{
        16843088,
        16843096,
        16843104,
        16843117,
        16843118,
        16843119,
        16843120,
        16843121,
        16843296,
        16843364,
        16843365,
        16843366,
        2130903379
    };
    public static final int[] attrSetLM0 = new int[]{
        2130903404
    };
    public static final int[] attrSetLN0 = new int[]{
        2130903346,
        2130903392,
        2130903451,
        2130903669,
        2130903760
    };
    /**
     * attrSetLO0 is seven consecutive values from 2130903583 to 2130903589, so position i holds
     * 2130903583 + i.
     */
    public static final int[] attrSetLO0 = new int[]{
        2130903583,
        2130903584,
        2130903585,
        2130903586,
        2130903587,
        2130903588,
        2130903589
    };
    /**
     * attrSetLP0 has ten values. Positions 6 to 8 hold 2130903590 to 2130903592, and 2130903591
     * also appears in attrSetLR and attrSetLM2.
     */
    public static final int[] attrSetLP0 = new int[]{
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130903581,
        2130903590,
        2130903591,
        2130903592,
        2130904190
    };
    public static final int[] attrSetLQ0 = new int[]{
        16843017,
        16843264,
        2130903594
    };
    /**
     * attrSetLR0 and attrSetLS0 below differ only by 16842960. Because that value sits in the
     * middle, 16842961 is at position 2 here but at position 1 in attrSetLS0.
     */
    public static final int[] attrSetLR0 = new int[]{
        16842755,
        16842960,
        16842961
    };
    public static final int[] attrSetLS0 = new int[]{
        16842755,
        16842961
    };
    public static final int[] attrSetLT0 = new int[]{
        2130903473,
        2130903474,
        2130903475,
        2130903959,
        2130903962,
        2130903976
    };
    public static final int[] attrSetLU0 = new int[]{
        2130903083
    };
    public static final int[] attrSetLV0 = new int[]{
        2130903964,
        2130903967
    };
    /**
     * attrSetLW0 has twelve values. Its last four, 16844048 to 16844051, are consecutive, and the
     * next value, 16844052, belongs to attrSetLX0.
     */
    public static final int[] attrSetLW0 = new int[]{
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051
    };
    public static final int[] attrSetLX0 = new int[]{
        16843173,
        16844052
    };
    public static final int[] attrSetLY0 = new int[]{
        2130903648,
        2130904000,
        2130904159,
        2130904194,
        2130904195,
        2130904196
    };
    /**
     * attrSetLZ0 has 14 values. Positions 5 to 8 hold the run 2130903635 to 2130903638, and
     * positions 10 to 12 hold the run 2130903949 to 2130903951.
     */
    public static final int[] attrSetLZ0 = new int[]{
        2130903087,
        2130903134,
        2130903154,
        2130903309,
        2130903339,
        2130903635,
        2130903636,
        2130903637,
        2130903638,
        2130903882,
        2130903949,
        2130903950,
        2130903951,
        2130904206
    };
    public static final int[] attrSetUA0 = new int[]{
        2130903377
    };
    public static final int[] attrSetUB0 = new int[]{
        2130903884,
        2130903886,
        2130903887,
        2130903890
    };
    /**
     * attrSetUC0 has 19 values. It holds the full run 16843551 to 16843560, while attrSetUD0 and
     * attrSetUI0 drop 16843552 and 16843553 from that run.
     */
    public static final int[] attrSetUC0 = new int[]{
        16843551,
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130903457,
        2130903595,
        2130903855,
        2130903857,
        2130904179,
        2130904181,
        2130904183
    };
    /**
     * attrSetUD0 and attrSetUI0 both have 21 values and agree up to position 15. After that,
     * attrSetUD0 holds 2130904208 to 2130904212, while attrSetUI0 holds 2130904207 to 2130904211,
     * so each has one value the other lacks.
     */
    public static final int[] attrSetUD0 = new int[]{
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130903457,
        2130903595,
        2130903855,
        2130903857,
        2130904181,
        2130904183,
        2130904208,
        2130904209,
        2130904210,
        2130904211,
        2130904212
    };
    public static final int[] attrSetUE0 = new int[]{};
    public static final int[] attrSetUF0 = new int[]{};
    public static final int[] attrSetUG0 = new int[]{};
    /**
     * attrSetUH0 has twelve values. Positions 7 to 10 hold the consecutive run 2130903904 to
     * 2130903907.
     */
    public static final int[] attrSetUH0 = new int[]{
        2130903457,
        2130903496,
        2130903595,
        2130903676,
        2130903857,
        2130903901,
        2130903904,
        2130903905,
        2130903906,
        2130903907,
        2130903995,
        2130904181
    };
    public static final int[] attrSetUI0 = new int[]{
        16843551,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130903457,
        2130903595,
        2130903855,
        2130903857,
        2130904181,
        2130904183,
        2130904207,
        2130904208,
        2130904209,
        2130904210,
        2130904211
    };
    /**
     * attrSetUJ0 has 13 values. Three runs of consecutive values sit at positions 1 to 3, 7 to 9,
     * and 10 to 12.
     */
    public static final int[] attrSetUJ0 = new int[]{
        2130903595,
        2130903857,
        2130903858,
        2130903859,
        2130903874,
        2130903876,
        2130903877,
        2130904186,
        2130904187,
        2130904188,
        2130904201,
        2130904202,
        2130904203
    };
    /**
     * attrSetUK0 has 76 values, at positions 0 to 75. Its long run starting at 2130903693 omits
     * 2130903727 and 2130903739. Positions depend on both gaps, so do not compute an index from
     * the run's start value.
     */
    public static final int[] attrSetUK0 = new int[]{
        16842948,
        16842996,
        16842997,
        16842999,
        16843000,
        16843001,
        16843002,
        16843701,
        16843702,
        2130903120,
        2130903121,
        2130903122,
        2130903187,
        2130903289,
        2130903290,
        2130903600,
        2130903693,
        2130903694,
        2130903695,
        2130903696,
        2130903697,
        2130903698,
        2130903699,
        2130903700,
        2130903701,
        2130903702,
        2130903703,
        2130903704,
        2130903705,
        2130903706,
        2130903707,
        2130903708,
        2130903709,
        2130903710,
        2130903711,
        2130903712,
        2130903713,
        2130903714,
        2130903715,
        2130903716,
        2130903717,
        2130903718,
        2130903719,
        2130903720,
        2130903721,
        2130903722,
        2130903723,
        2130903724,
        2130903725,
        2130903726,
        2130903728,
        2130903729,
        2130903730,
        2130903731,
        2130903732,
        2130903733,
        2130903734,
        2130903735,
        2130903736,
        2130903737,
        2130903738,
        2130903740,
        2130903741,
        2130903742,
        2130903743,
        2130903744,
        2130903745,
        2130903746,
        2130903747,
        2130903748,
        2130903751,
        2130903755,
        2130903811,
        2130903816,
        2130903821,
        2130903825
    };
    /**
     * attrSetUL0 has nine values. The run 16843046 to 16843048 fills positions 2 to 4.
     */
    public static final int[] attrSetUL0 = new int[]{
        16842927,
        16842948,
        16843046,
        16843047,
        16843048,
        2130903485,
        2130903489,
        2130903817,
        2130903986
    };
    public static final int[] attrSetUM0 = new int[]{
        16842931,
        16842996,
        16842997,
        16843137
    };
    public static final int[] attrSetUN0 = new int[]{
        2130903639,
        2130903644
    };
    public static final int[] attrSetUO0 = new int[]{
        2130903358,
        2130903359,
        2130903360,
        2130903361
    };
    public static final int[] attrSetUP0 = new int[]{
        16843436,
        16843437
    };
    public static final int[] attrSetUQ0 = new int[]{
        2130903221,
        2130903632,
        2130903633
    };
    public static final int[] attrSetUR0 = new int[]{
        2130903107,
        2130903108,
        2130903109,
        2130903110
    };
    public static final int[] attrSetUS0 = new int[]{
        2130903779,
        2130903780,
        2130903781,
        2130903782,
        2130903783
    };
    public static final int[] attrSetUT0 = new int[]{
        16843296
    };
    /**
     * attrSetUU0 has 21 values. It ends with 2130904030 and 2130904031, the same last pair as
     * attrSetUY0 and attrSetUU1.
     */
    public static final int[] attrSetUU0 = new int[]{
        16842964,
        16843191,
        16843192,
        16843193,
        16843194,
        16843237,
        2130903114,
        2130903115,
        2130903317,
        2130903513,
        2130903621,
        2130903623,
        2130903624,
        2130903625,
        2130903627,
        2130903628,
        2130903947,
        2130903977,
        2130903980,
        2130904030,
        2130904031
    };
    public static final int[] attrSetUV0 = new int[]{
        2130903192,
        2130903972,
        2130903994
    };
    public static final int[] attrSetUW0 = new int[]{
        16843277,
        2130903468,
        2130903469,
        2130903470,
        2130903471,
        2130903870,
        2130903933,
        2130904223,
        2130904224,
        2130904225
    };
    public static final int[] attrSetUX0 = new int[]{
        16843191,
        16843192,
        16843193,
        16843194,
        2130903653,
        2130903662,
        2130903663,
        2130903670,
        2130903671,
        2130903675
    };
    /**
     * attrSetUY0 has twelve values and contains 2130904022, the value skipped by attrSetLL.
     */
    public static final int[] attrSetUY0 = new int[]{
        16843237,
        2130903172,
        2130903194,
        2130903196,
        2130903197,
        2130903198,
        2130903947,
        2130903977,
        2130903980,
        2130904022,
        2130904030,
        2130904031
    };
    /**
     * attrSetUZ0 and attrSetLA1 below hold the same two values in the same order, but as two
     * distinct objects. The single value of attrSetLI2 is their second element.
     */
    public static final int[] attrSetUZ0 = new int[]{
        2130903167,
        2130904193
    };
    public static final int[] attrSetLA1 = new int[]{
        2130903167,
        2130904193
    };
    /**
     * attrSetLB1's pair, 2130903977 and 2130903980, also appears together in attrSetLY, attrSetUF,
     * attrSetLH0, attrSetUU0, attrSetUY0, attrSetLT1, attrSetUU1 and attrSetLP2.
     */
    public static final int[] attrSetLB1 = new int[]{
        2130903977,
        2130903980
    };
    /**
     * attrSetLC1 and attrSetLD1 below differ only at position 0, 16843958 here against 16842804
     * there. Positions 1 and 2 hold the same two values in both.
     */
    public static final int[] attrSetLC1 = new int[]{
        16843958,
        16844159,
        2130903759
    };
    public static final int[] attrSetLD1 = new int[]{
        16842804,
        16844159,
        2130903759
    };
    public static final int[] attrSetLE1 = new int[]{
        2130903233,
        2130903677
    };
    public static final int[] attrSetLF1 = new int[]{
        2130903864,
        2130904036,
        2130904144
    };
    public static final int[] attrSetLG1 = new int[]{
        16842766,
        16842960,
        16843156,
        16843230,
        16843231,
        16843232
    };
    /**
     * attrSetLH1 has 23 values, at positions 0 to 22. Its 2130903055 is the value missing from
     * attrSetLS's run.
     */
    public static final int[] attrSetLH1 = new int[]{
        16842754,
        16842766,
        16842960,
        16843014,
        16843156,
        16843230,
        16843231,
        16843233,
        16843234,
        16843235,
        16843236,
        16843237,
        16843375,
        2130903055,
        2130903075,
        2130903077,
        2130903086,
        2130903293,
        2130903627,
        2130903628,
        2130903873,
        2130903984,
        2130904166
    };
    public static final int[] attrSetLI1 = new int[]{
        16842926,
        16843052,
        16843053,
        16843054,
        16843055,
        16843056,
        16843057,
        2130903922,
        2130904032
    };
    /**
     * attrSetLJ1 is six consecutive values from 2130903826 to 2130903831; position i holds
     * 2130903826 + i.
     */
    public static final int[] attrSetLJ1 = new int[]{
        2130903826,
        2130903827,
        2130903828,
        2130903829,
        2130903830,
        2130903831
    };
    public static final int[] attrSetLK1 = new int[]{
        2130903088,
        2130903089,
        2130903496,
        2130903854,
        2130903856,
        2130903901,
        2130903926,
        2130903927,
        2130903928,
        2130904181
    };
    /**
     * attrSetLL1 is eight consecutive values from 2130903844 to 2130903851; position i holds
     * 2130903844 + i.
     */
    public static final int[] attrSetLL1 = new int[]{
        2130903844,
        2130903845,
        2130903846,
        2130903847,
        2130903848,
        2130903849,
        2130903850,
        2130903851
    };
    public static final int[] attrSetLM1 = new int[]{
        2130903875,
        2130903878
    };
    /**
     * attrSetLN1 has 25 values. Its tail runs from 2130904114 to 2130904122 but skips 2130904118,
     * which appears in attrSetUF.
     */
    public static final int[] attrSetLN1 = new int[]{
        16842901,
        16842902,
        16842903,
        16842904,
        16842927,
        16843087,
        16843108,
        16843692,
        16844085,
        2130903135,
        2130903136,
        2130903952,
        2130904102,
        2130904103,
        2130904104,
        2130904105,
        2130904106,
        2130904114,
        2130904115,
        2130904116,
        2130904117,
        2130904119,
        2130904120,
        2130904121,
        2130904122
    };
    public static final int[] attrSetLO1 = new int[]{
        2130903092,
        2130903456,
        2130903685,
        2130903832,
        2130903855,
        2130903988
    };
    public static final int[] attrSetLP1 = new int[]{
        2130903472,
        2130903686
    };
    public static final int[] attrSetLQ1 = new int[]{
        2130904076,
        2130904077,
        2130904078
    };
    public static final int[] attrSetLR1 = new int[]{
        2130903114,
        2130903513,
        2130903652,
        2130903657,
        2130903658,
        2130903661,
        2130903673,
        2130903674,
        2130903675,
        2130903682,
        2130903818
    };
    public static final int[] attrSetLS1 = new int[]{
        2130903603,
        2130903819
    };
    /**
     * attrSetLT1 has 23 values. It shares 2130903652, 2130903657, 2130903658, 2130903675 and
     * 2130903818 with attrSetLR1, but neither array contains the other.
     */
    public static final int[] attrSetLT1 = new int[]{
        16842964,
        16842973,
        16843039,
        2130903513,
        2130903603,
        2130903652,
        2130903654,
        2130903656,
        2130903657,
        2130903658,
        2130903659,
        2130903662,
        2130903663,
        2130903664,
        2130903665,
        2130903666,
        2130903667,
        2130903668,
        2130903672,
        2130903675,
        2130903818,
        2130903977,
        2130903980
    };
    public static final int[] attrSetLU1 = new int[]{
        2130903405,
        2130903406
    };
    public static final int[] attrSetLV1 = new int[]{
        16842923,
        16843087,
        16843091,
        2130903408,
        2130903409,
        2130903410
    };
    public static final int[] attrSetLW1 = new int[]{
        2130903230,
        2130904075
    };
    /**
     * attrSetLX1 has 19 values. Positions 11 to 15 hold the consecutive run 2130904006 to
     * 2130904010.
     */
    public static final int[] attrSetLX1 = new int[]{
        2130903097,
        2130903493,
        2130903494,
        2130903495,
        2130903758,
        2130903807,
        2130903815,
        2130903860,
        2130903868,
        2130903880,
        2130903948,
        2130904006,
        2130904007,
        2130904008,
        2130904009,
        2130904010,
        2130904167,
        2130904168,
        2130904169
    };
    public static final int[] attrSetLY1 = new int[]{
        16842927,
        2130903342,
        2130903352,
        2130903362,
        2130903438
    };
    public static final int[] attrSetLZ1 = new int[]{
        16843126,
        16843465,
        2130903881
    };
    public static final int[] attrSetUA1 = new int[]{
        2130904019
    };
    public static final int[] attrSetUB1 = new int[]{
        16842804,
        16842901,
        16842904,
        16843087
    };
    public static final int[] attrSetUC1 = new int[]{
        16842972,
        16843551,
        2130903727,
        2130903855,
        2130904204
    };
    public static final int[] attrSetUD1 = new int[]{
        2130903343,
        2130903442
    };
    public static final int[] attrSetUE1 = new int[]{
        2130903802
    };
    public static final int[] attrSetUF1 = new int[]{
        16842804,
        16842901,
        16842904,
        16843033,
        16843087,
        2130903390,
        2130903393
    };
    public static final int[] attrSetUG1 = new int[]{
        2130903823,
        2130904197
    };
    public static final int[] attrSetUH1 = new int[]{
        2130903435
    };
    public static final int[] attrSetUI1 = new int[]{
        2130903883,
        2130903889
    };
    public static final int[] attrSetUJ1 = new int[]{
        16842948,
        16842987,
        16842993,
        2130903554,
        2130903555,
        2130903556,
        2130903557,
        2130903558,
        2130903687,
        2130903946,
        2130904001,
        2130904012
    };
    public static final int[] attrSetUK1 = new int[]{
        2130903649
    };
    public static final int[] attrSetUL1 = new int[]{
        2130903344,
        2130903425
    };
    public static final int[] attrSetUM1 = new int[]{
        2130903130
    };
    public static final int[] attrSetUN1 = new int[]{
        16842970,
        16843039,
        16843296,
        16843364,
        2130903235,
        2130903284,
        2130903476,
        2130903599,
        2130903629,
        2130903684,
        2130903929,
        2130903930,
        2130903960,
        2130903961,
        2130904033,
        2130904043,
        2130904205
    };
    public static final int[] attrSetUO1 = new int[]{
        2130903641,
        2130903871,
        2130903953,
        2130903965,
        2130903966,
        2130903968,
        2130904034
    };
    public static final int[] attrSetUP1 = new int[]{
        2130903559
    };
    public static final int[] attrSetUQ1 = new int[]{
        2130903391,
        2130903431,
        2130903432
    };
    /**
     * attrSetUR1 is five consecutive values from 16842965 to 16842969. The same run appears inside
     * attrSetUR, starting at its position 1.
     */
    public static final int[] attrSetUR1 = new int[]{
        16842965,
        16842966,
        16842967,
        16842968,
        16842969
    };
    public static final int[] attrSetUS1 = new int[]{
        16842804,
        2130903341
    };
    /**
     * attrSetUT1 has ten values, 2130903312 to 2130903322 without 2130903317. Position i holds
     * 2130903312 + i up to position 4, and 2130903313 + i from position 5. The skipped value
     * appears in attrSetUU0.
     */
    public static final int[] attrSetUT1 = new int[]{
        2130903312,
        2130903313,
        2130903314,
        2130903315,
        2130903316,
        2130903318,
        2130903319,
        2130903320,
        2130903321,
        2130903322
    };
    /**
     * attrSetUU1 holds the full run 2130903300 to 2130903306 at positions 0 to 6, followed by four
     * values shared with attrSetUU0's tail.
     */
    public static final int[] attrSetUU1 = new int[]{
        2130903300,
        2130903301,
        2130903302,
        2130903303,
        2130903304,
        2130903305,
        2130903306,
        2130903977,
        2130903980,
        2130904030,
        2130904031
    };
    public static final int[] attrSetUV1 = new int[]{
        2130903164,
        2130903267,
        2130903955
    };
    public static final int[] attrSetUW1 = new int[]{
        16843087
    };
    /**
     * attrSetUX1 has 22 values. Its 2130904171 is also in attrSetLV, while its 2130904172,
     * 2130904173 and 2130904175 are not.
     */
    public static final int[] attrSetUX1 = new int[]{
        16842766,
        16842788,
        16843078,
        16843486,
        16843487,
        2130903601,
        2130903602,
        2130903680,
        2130903681,
        2130904126,
        2130904127,
        2130904128,
        2130904129,
        2130904130,
        2130904134,
        2130904135,
        2130904136,
        2130904140,
        2130904171,
        2130904172,
        2130904173,
        2130904175
    };
    public static final int[] attrSetUY1 = new int[]{
        2130903997,
        2130903998,
        2130903999
    };
    public static final int[] attrSetUZ1 = new int[]{
        16843039,
        2130903076,
        2130903090,
        2130903111,
        2130903114,
        2130903115,
        2130903513,
        2130903808
    };
    public static final int[] attrSetLA2 = new int[]{
        16842930,
        16843126,
        16843131,
        16843362,
        2130903917
    };
    public static final int[] attrSetLB2 = new int[]{
        16842960,
        2130903291
    };
    /**
     * attrSetLC2 equals attrSetLH element for element, as a separate object; a change to one does
     * not reach the other.
     */
    public static final int[] attrSetLC2 = new int[]{
        16843036,
        16843156,
        16843157,
        16843158,
        16843532,
        16843533
    };
    public static final int[] attrSetLD2 = new int[]{
        16843161
    };
    public static final int[] attrSetLE2 = new int[]{
        2130903477
    };
    public static final int[] attrSetLF2 = new int[]{
        2130903365,
        2130903366,
        2130903367,
        2130903368,
        2130903369,
        2130903372,
        2130903373,
        2130903374,
        2130903375,
        2130903376,
        2130903397,
        2130903439
    };
    public static final int[] attrSetLG2 = new int[]{
        2130903403,
        2130903415
    };
    public static final int[] attrSetLH2 = new int[]{
        16843044,
        16843045,
        16843074,
        2130903989,
        2130904005,
        2130904044,
        2130904045,
        2130904047,
        2130904131,
        2130904132,
        2130904133,
        2130904170,
        2130904177,
        2130904178
    };
    public static final int[] attrSetLI2 = new int[]{
        2130904193
    };
    public static final int[] attrSetLJ2 = new int[]{
        2130904156,
        2130904157,
        2130904158
    };
    public static final int[] attrSetLK2 = new int[]{
        16842754,
        16842994,
        16843087
    };
    /**
     * attrSetLL2 has 26 values from 2130904048 to 2130904074, skipping 2130904071. Position i
     * holds 2130904048 + i for i up to 22, and 2130904049 + i from 23 to 25. Position 23, for
     * example, holds 2130904072.
     */
    public static final int[] attrSetLL2 = new int[]{
        2130904048,
        2130904049,
        2130904050,
        2130904051,
        2130904052,
        2130904053,
        2130904054,
        2130904055,
        2130904056,
        2130904057,
        2130904058,
        2130904059,
        2130904060,
        2130904061,
        2130904062,
        2130904063,
        2130904064,
        2130904065,
        2130904066,
        2130904067,
        2130904068,
        2130904069,
        2130904070,
        2130904072,
        2130904073,
        2130904074
    };
    /**
     * attrSetLM2 has 16 values and attrSetLN2 below has 14. They share the run 16842901 to
     * 16842903, the run 16843105 to 16843108, and 16843692, but each also has values the other
     * lacks.
     */
    public static final int[] attrSetLM2 = new int[]{
        16842901,
        16842902,
        16842903,
        16842904,
        16842906,
        16842907,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        16844165,
        2130903582,
        2130903591,
        2130904079,
        2130904113
    };
    public static final int[] attrSetLN2 = new int[]{
        16842901,
        16842902,
        16842903,
        16843087,
        16843105,
        16843106,
        16843107,
        16843108,
        16843692,
        2130903135,
        2130903136,
        2130904110,
        2130904114,
        2130904115
    };
    public static final int[] attrSetLO2 = new int[]{
        2130904111
    };
    /**
     * attrSetLP2 has 65 values, at positions 0 to 64. Positions 5 to 15 hold the eleven
     * consecutive values 2130903143 to 2130903153.
     */
    public static final int[] attrSetLP2 = new int[]{
        16842766,
        16842906,
        16843039,
        16843071,
        16843088,
        2130903143,
        2130903144,
        2130903145,
        2130903146,
        2130903147,
        2130903148,
        2130903149,
        2130903150,
        2130903151,
        2130903152,
        2130903153,
        2130903325,
        2130903326,
        2130903327,
        2130903328,
        2130903329,
        2130903330,
        2130903518,
        2130903519,
        2130903520,
        2130903521,
        2130903522,
        2130903523,
        2130903527,
        2130903528,
        2130903529,
        2130903530,
        2130903531,
        2130903532,
        2130903533,
        2130903536,
        2130903605,
        2130903606,
        2130903607,
        2130903608,
        2130903613,
        2130903614,
        2130903615,
        2130903616,
        2130903896,
        2130903897,
        2130903898,
        2130903899,
        2130903900,
        2130903910,
        2130903911,
        2130903912,
        2130903919,
        2130903920,
        2130903921,
        2130903977,
        2130903980,
        2130904014,
        2130904015,
        2130904016,
        2130904017,
        2130904018,
        2130904040,
        2130904041,
        2130904042
    };
    public static final int[] attrSetLQ2 = new int[]{
        16842804,
        2130903524,
        2130903525
    };
    /**
     * attrSetLR2 has 30 values. It shares the run 2130903294 to 2130903299 with attrSetLA, along
     * with 2130903777, 2130903917, 2130904035 and 2130904143. Its last eight values, 2130904147 to
     * 2130904154, are consecutive.
     */
    public static final int[] attrSetLR2 = new int[]{
        16842927,
        16843072,
        2130903161,
        2130903243,
        2130903244,
        2130903294,
        2130903295,
        2130903296,
        2130903297,
        2130903298,
        2130903299,
        2130903777,
        2130903778,
        2130903809,
        2130903818,
        2130903862,
        2130903863,
        2130903917,
        2130904035,
        2130904037,
        2130904038,
        2130904143,
        2130904147,
        2130904148,
        2130904149,
        2130904150,
        2130904151,
        2130904152,
        2130904153,
        2130904154
    };
    public static final int[] attrSetLS2 = new int[]{
        16842804,
        16842965,
        16842998,
        16843071,
        16843072,
        16843087,
        2130903114
    };
    /**
     * attrSetLT2 has twelve values: 16843552 to 16843560, then 16843770, 16843840 and 2130904179.
     * The same run of 16843552 to 16843560 appears in attrSetUC0.
     */
    public static final int[] attrSetLT2 = new int[]{
        16843552,
        16843553,
        16843554,
        16843555,
        16843556,
        16843557,
        16843558,
        16843559,
        16843560,
        16843770,
        16843840,
        2130904179
    };
    /**
     * attrSetLU2 has 11 values and attrSetUB2 below has 15. They share 16842960, 2130903509,
     * 2130903852, 2130903901 and 2130904180.
     */
    public static final int[] attrSetLU2 = new int[]{
        16842960,
        2130903104,
        2130903287,
        2130903288,
        2130903509,
        2130903686,
        2130903852,
        2130903901,
        2130904013,
        2130904180,
        2130904182
    };
    public static final int[] attrSetLV2 = new int[]{
        2130903503,
        2130903812
    };
    public static final int[] attrSetLW2 = new int[]{
        2130903291,
        2130903942,
        2130903943,
        2130903944,
        2130903945
    };
    public static final int[] attrSetLX2 = new int[]{
        16842752,
        16842970,
        2130903885,
        2130903888,
        2130904123
    };
    public static final int[] attrSetLY2 = new int[]{
        16842964,
        2130903114,
        2130903115
    };
    public static final int[] attrSetLZ2 = new int[]{
        16842948
    };
    public static final int[] attrSetUA2 = new int[]{
        16842960,
        16842994,
        16842995
    };
    public static final int[] attrSetUB2 = new int[]{
        16842960,
        2130903040,
        2130903041,
        2130903229,
        2130903509,
        2130903630,
        2130903631,
        2130903852,
        2130903857,
        2130903879,
        2130903901,
        2130903975,
        2130904180,
        2130904191,
        2130904200
    };
    /**
     * attrSetUC2, attrSetUD2 and attrSetUE2 together hold the twelve consecutive values 2130903272
     * to 2130903283, each value in exactly one of the three. For example, 2130903276 is only in
     * attrSetUE2, and 2130903277 is only in attrSetUD2.
     */
    public static final int[] attrSetUC2 = new int[]{
        2130903272,
        2130903274,
        2130903275,
        2130903279,
        2130903280,
        2130903282
    };
    public static final int[] attrSetUD2 = new int[]{
        2130903273,
        2130903277,
        2130903278,
        2130903283
    };
    public static final int[] attrSetUE2 = new int[]{
        2130903276,
        2130903281
    };
    /**
     * attrSetUF2 has twelve values. Positions 7 to 9 hold the consecutive run 2130903419 to
     * 2130903421.
     */
    public static final int[] attrSetUF2 = new int[]{
        16842970,
        16843115,
        16843119,
        16843121,
        16843296,
        2130903349,
        2130903399,
        2130903419,
        2130903420,
        2130903421,
        2130903436,
        2130903443
    };
    /**
     * attrSetUG2 holds the single value 2130903286, which also appears in attrSetUR.
     */
    public static final int[] attrSetUG2 = new int[]{
        2130903286
    };
    /**
     * attrSetUH2 holds one value, 2130903596, so position 0 is its only valid position.
     */
    public static final int[] attrSetUH2 = new int[]{
        2130903596
    };
}
