/*
 * Holds a fixed table of int constants, with no methods, state or call order: one constant per
 * uppercase letter, one per lowercase letter, then numbered variants for each letter. Uppercase
 * letters take suffixes 0 to 5, lowercase A to Q take 0 to 6, and lowercase R to Z take 0 to 5.
 * Every field is a static final int set from a literal, so each is a compile-time constant that
 * the Java compiler copies into any class reading it. After editing a value here, those classes
 * must be recompiled or they keep the old number. The values are written by hand rather than read
 * from another field, so nothing here updates them when what they must match changes.
 */
package com.lansano.otpublishers.headless;

// Android resource ids referenced by the SDK.
public final class OtResourceIds {

    /**
     * The 26 uppercase single-letter constants fill the band 2131230868 to 2131230922 and rise
     * from A to Z. From A to F they step by exactly 1, so resIdUpperB is resIdUpperA plus 1.
     */
    public final static int resIdUpperA = 2131230868;
    public final static int resIdUpperB = 2131230869;
    public final static int resIdUpperC = 2131230870;
    public final static int resIdUpperD = 2131230871;
    public final static int resIdUpperE = 2131230872;
    public final static int resIdUpperF = 2131230873;
    /**
     * The step breaks here: F is 2131230873 and G is 2131230900, a jump of 27. G therefore equals
     * resIdUpperA plus 32, not plus 6, so no code may derive a letter's id by adding its alphabet
     * offset to resIdUpperA.
     */
    public final static int resIdUpperG = 2131230900;
    public final static int resIdUpperH = 2131230901;
    public final static int resIdUpperI = 2131230902;
    public final static int resIdUpperJ = 2131230903;
    /**
     * J is 2131230903 and K is 2131230905, so no constant in this table holds 2131230904. The same
     * one-value gaps occur between S and T (2131230913 to 2131230915) and between U and V
     * (2131230916 to 2131230918).
     */
    public final static int resIdUpperK = 2131230905;
    public final static int resIdUpperL = 2131230906;
    public final static int resIdUpperM = 2131230907;
    public final static int resIdUpperN = 2131230908;
    public final static int resIdUpperO = 2131230909;
    public final static int resIdUpperP = 2131230910;
    public final static int resIdUpperQ = 2131230911;
    public final static int resIdUpperR = 2131230912;
    public final static int resIdUpperS = 2131230913;
    public final static int resIdUpperT = 2131230915;
    public final static int resIdUpperU = 2131230916;
    public final static int resIdUpperV = 2131230918;
    public final static int resIdUpperW = 2131230919;
    public final static int resIdUpperX = 2131230920;
    public final static int resIdUpperY = 2131230921;
    public final static int resIdUpperZ = 2131230922;

    /**
     * The 26 lowercase single-letter constants fill the band 2131230734 to 2131230862. That band
     * lies wholly below the uppercase single-letter band, so every lowercase constant here is
     * numerically smaller than every uppercase one.
     */
    public final static int resIdLowerA = 2131230734;
    public final static int resIdLowerB = 2131230735;
    public final static int resIdLowerC = 2131230736;
    public final static int resIdLowerD = 2131230737;
    public final static int resIdLowerE = 2131230738;
    public final static int resIdLowerF = 2131230739;
    public final static int resIdLowerG = 2131230740;
    public final static int resIdLowerH = 2131230741;
    public final static int resIdLowerI = 2131230742;
    public final static int resIdLowerJ = 2131230743;
    public final static int resIdLowerK = 2131230744;
    public final static int resIdLowerL = 2131230745;
    public final static int resIdLowerM = 2131230746;
    public final static int resIdLowerN = 2131230747;
    public final static int resIdLowerO = 2131230748;
    public final static int resIdLowerP = 2131230749;
    public final static int resIdLowerQ = 2131230750;
    public final static int resIdLowerR = 2131230751;
    /**
     * The lowercase run a to r is 18 consecutive values, from 2131230734 to 2131230751. From r to
     * s the value jumps by 97, to 2131230848, so offset arithmetic from resIdLowerA only holds up
     * to r.
     */
    public final static int resIdLowerS = 2131230848;
    public final static int resIdLowerT = 2131230849;
    public final static int resIdLowerU = 2131230850;
    public final static int resIdLowerV = 2131230851;
    public final static int resIdLowerW = 2131230853;
    public final static int resIdLowerX = 2131230857;
    public final static int resIdLowerY = 2131230858;
    /**
     * The highest lowercase single-letter value is 2131230862. It sits 6 below resIdUpperA at
     * 2131230868, leaving the numbers 2131230863 to 2131230867 unused by this table.
     */
    public final static int resIdLowerZ = 2131230862;



    /**
     * The numbered constants form bands, one per suffix and case, that never overlap. Within each
     * band, values rise strictly from A to Z. The uppercase suffix-0 band runs from 2131231081 to
     * 2131231235 and starts one above resIdLowerZ0 at 2131231080. Because the bands are disjoint
     * and each rises strictly, no two constants in this class share a value.
     */
    public final static int resIdUpperA0 = 2131231081;
    public final static int resIdUpperA1 = 2131231465;
    public final static int resIdUpperA2 = 2131231816;
    public final static int resIdUpperA3 = 2131232003;
    public final static int resIdUpperA4 = 2131232317;
    public final static int resIdUpperA5 = 2131232375;

    /**
     * B0 is A0 plus 1 (2131231082), but C0 is 2131231084. Neighbouring letters in one suffix
     * column therefore differ by 1 or more, never by a fixed step.
     */
    public final static int resIdUpperB0 = 2131231082;
    public final static int resIdUpperB1 = 2131231466;
    public final static int resIdUpperB2 = 2131231817;
    public final static int resIdUpperB3 = 2131232004;
    public final static int resIdUpperB4 = 2131232318;
    public final static int resIdUpperB5 = 2131232376;

    public final static int resIdUpperC0 = 2131231084;
    public final static int resIdUpperC1 = 2131231467;
    public final static int resIdUpperC2 = 2131231818;
    public final static int resIdUpperC3 = 2131232005;
    public final static int resIdUpperC4 = 2131232319;
    public final static int resIdUpperC5 = 2131232377;

    public final static int resIdUpperD0 = 2131231085;
    public final static int resIdUpperD1 = 2131231468;
    public final static int resIdUpperD2 = 2131231819;
    /**
     * D4 is declared before D3. Each field is an independent literal constant, so declaration
     * order changes neither its value nor any initialisation. D3 at 2131232021 still lies between
     * D2 at 2131231819 and D4 at 2131232320.
     */
    public final static int resIdUpperD4 = 2131232320;
    public final static int resIdUpperD3 = 2131232021;
    public final static int resIdUpperD5 = 2131232379;


    public final static int resIdUpperE0 = 2131231086;
    public final static int resIdUpperE1 = 2131231469;
    public final static int resIdUpperE2 = 2131231820;
    public final static int resIdUpperE3 = 2131232022;
    public final static int resIdUpperE4 = 2131232321;
    public final static int resIdUpperE5 = 2131232380;


    public final static int resIdUpperF0 = 2131231087;
    public final static int resIdUpperF1 = 2131231470;
    /**
     * F2 is 2131231822 while E2 is 2131231820, so 2131231821 falls inside the uppercase suffix-2
     * band without belonging to any constant here.
     */
    public final static int resIdUpperF2 = 2131231822;
    public final static int resIdUpperF3 = 2131232023;
    public final static int resIdUpperF4 = 2131232322;
    public final static int resIdUpperF5 = 2131232396;


    /**
     * G0 jumps by 33, from F0's 2131231087 to 2131231120. This matches the jump between the
     * single-letter F and G constants, although the two gaps differ in size.
     */
    public final static int resIdUpperG0 = 2131231120;
    public final static int resIdUpperG1 = 2131231471;
    public final static int resIdUpperG2 = 2131231823;
    public final static int resIdUpperG3 = 2131232024;
    public final static int resIdUpperG4 = 2131232323;
    public final static int resIdUpperG5 = 2131232397;


    public final static int resIdUpperH0 = 2131231121;
    public final static int resIdUpperH1 = 2131231472;
    public final static int resIdUpperH2 = 2131231824;
    public final static int resIdUpperH3 = 2131232025;
    public final static int resIdUpperH4 = 2131232324;
    public final static int resIdUpperH5 = 2131232398;


    public final static int resIdUpperI0 = 2131231122;
    /**
     * I1 is 2131231482, ten above H1 at 2131231472, while A1 to H1 step by exactly 1. The
     * uppercase suffix-1 band runs from 2131231465 to 2131231633.
     */
    public final static int resIdUpperI1 = 2131231482;
    public final static int resIdUpperI2 = 2131231825;
    public final static int resIdUpperI3 = 2131232026;
    public final static int resIdUpperI4 = 2131232326;
    public final static int resIdUpperI5 = 2131232399;


    public final static int resIdUpperJ0 = 2131231123;
    public final static int resIdUpperJ1 = 2131231484;
    public final static int resIdUpperJ2 = 2131231826;
    public final static int resIdUpperJ3 = 2131232027;
    public final static int resIdUpperJ4 = 2131232327;
    public final static int resIdUpperJ5 = 2131232400;


    public final static int resIdUpperK0 = 2131231124;
    public final static int resIdUpperK1 = 2131231486;
    public final static int resIdUpperK2 = 2131231827;
    public final static int resIdUpperK3 = 2131232029;
    public final static int resIdUpperK4 = 2131232328;
    public final static int resIdUpperK5 = 2131232401;


    public final static int resIdUpperL0 = 2131231125;
    public final static int resIdUpperL1 = 2131231487;
    public final static int resIdUpperL2 = 2131231828;
    public final static int resIdUpperL3 = 2131232031;
    public final static int resIdUpperL4 = 2131232329;
    public final static int resIdUpperL5 = 2131232402;


    public final static int resIdUpperM0 = 2131231126;
    public final static int resIdUpperM1 = 2131231488;
    public final static int resIdUpperM2 = 2131231829;
    public final static int resIdUpperM3 = 2131232033;
    public final static int resIdUpperM4 = 2131232330;
    public final static int resIdUpperM5 = 2131232403;


    public final static int resIdUpperN0 = 2131231127;
    public final static int resIdUpperN1 = 2131231489;
    public final static int resIdUpperN2 = 2131231830;
    public final static int resIdUpperN3 = 2131232034;
    public final static int resIdUpperN4 = 2131232331;
    public final static int resIdUpperN5 = 2131232404;


    public final static int resIdUpperO0 = 2131231128;
    public final static int resIdUpperO1 = 2131231490;
    public final static int resIdUpperO2 = 2131231831;
    public final static int resIdUpperO3 = 2131232035;
    public final static int resIdUpperO4 = 2131232332;
    public final static int resIdUpperO5 = 2131232405;


    public final static int resIdUpperP0 = 2131231129;
    public final static int resIdUpperP1 = 2131231491;
    public final static int resIdUpperP2 = 2131231832;
    public final static int resIdUpperP3 = 2131232036;
    public final static int resIdUpperP4 = 2131232333;
    public final static int resIdUpperP5 = 2131232406;


    public final static int resIdUpperQ0 = 2131231130;
    public final static int resIdUpperQ1 = 2131231498;
    public final static int resIdUpperQ2 = 2131231833;
    public final static int resIdUpperQ3 = 2131232037;
    public final static int resIdUpperQ4 = 2131232334;
    public final static int resIdUpperQ5 = 2131232407;


    /**
     * R0 jumps by 15, from Q0's 2131231130 to 2131231145. Code that walks a suffix column must
     * still follow the named fields rather than count upward from A0.
     */
    public final static int resIdUpperR0 = 2131231145;
    public final static int resIdUpperR1 = 2131231499;
    public final static int resIdUpperR2 = 2131231834;
    public final static int resIdUpperR3 = 2131232038;
    public final static int resIdUpperR4 = 2131232335;
    public final static int resIdUpperR5 = 2131232408;


    public final static int resIdUpperS0 = 2131231146;
    public final static int resIdUpperS1 = 2131231503;
    public final static int resIdUpperS2 = 2131231836;
    public final static int resIdUpperS3 = 2131232039;
    public final static int resIdUpperS4 = 2131232336;
    public final static int resIdUpperS5 = 2131232409;


    public final static int resIdUpperT0 = 2131231147;
    /**
     * T1 is 2131231576, 73 above S1 at 2131231503. This is the largest step between neighbouring
     * letters in the uppercase suffix-1 band.
     */
    public final static int resIdUpperT1 = 2131231576;
    public final static int resIdUpperT2 = 2131231837;
    public final static int resIdUpperT3 = 2131232040;
    public final static int resIdUpperT4 = 2131232337;
    public final static int resIdUpperT5 = 2131232410;



    public final static int resIdUpperU0 = 2131231148;
    public final static int resIdUpperU1 = 2131231577;
    public final static int resIdUpperU2 = 2131231838;
    public final static int resIdUpperU3 = 2131232041;
    public final static int resIdUpperU4 = 2131232338;
    public final static int resIdUpperU5 = 2131232411;


    public final static int resIdUpperV0 = 2131231149;
    public final static int resIdUpperV1 = 2131231578;
    public final static int resIdUpperV2 = 2131231839;
    public final static int resIdUpperV3 = 2131232042;
    public final static int resIdUpperV4 = 2131232339;
    public final static int resIdUpperV5 = 2131232412;


    /**
     * W0 jumps by 62, from V0's 2131231149 to 2131231211, and X0 follows 22 further on at
     * 2131231233.
     */
    public final static int resIdUpperW0 = 2131231211;
    public final static int resIdUpperW1 = 2131231579;
    public final static int resIdUpperW2 = 2131231841;
    public final static int resIdUpperW3 = 2131232043;
    public final static int resIdUpperW4 = 2131232340;
    public final static int resIdUpperW5 = 2131232413;


    public final static int resIdUpperX0 = 2131231233;
    public final static int resIdUpperX1 = 2131231629;
    public final static int resIdUpperX2 = 2131231842;
    public final static int resIdUpperX3 = 2131232045;
    public final static int resIdUpperX4 = 2131232341;
    public final static int resIdUpperX5 = 2131232414;


    public final static int resIdUpperY0 = 2131231234;
    public final static int resIdUpperY1 = 2131231632;
    public final static int resIdUpperY2 = 2131231843;
    public final static int resIdUpperY3 = 2131232049;
    public final static int resIdUpperY4 = 2131232342;
    public final static int resIdUpperY5 = 2131232415;


    public final static int resIdUpperZ0 = 2131231235;
    public final static int resIdUpperZ1 = 2131231633;
    public final static int resIdUpperZ2 = 2131231844;
    /**
     * Z3 at 2131232058 tops the uppercase suffix-3 band, which starts at A3 at 2131232003. The
     * next value up in this class is resIdLowerA4 at 2131232060.
     */
    public final static int resIdUpperZ3 = 2131232058;
    public final static int resIdUpperZ4 = 2131232343;
    /**
     * Z5 at 2131232416 is the highest uppercase value in the class. It sits one below resIdLowerA6
     * at 2131232417, where the suffix-6 band begins.
     */
    public final static int resIdUpperZ5 = 2131232416;




    /**
     * Lowercase numbered constants follow the same band layout as the uppercase ones. For each
     * suffix, the lowercase band sits immediately below the uppercase band: the lowercase suffix-0
     * band runs from 2131230932 to 2131231080, just under uppercase A0 at 2131231081.
     */
    public final static int resIdLowerA0 = 2131230932;
    public final static int resIdLowerA1 = 2131231236;
    public final static int resIdLowerA2 = 2131231634;
    public final static int resIdLowerA3 = 2131231845;
    public final static int resIdLowerA4 = 2131232060;
    public final static int resIdLowerA5 = 2131232344;
    /**
     * Only lowercase letters A to Q carry a suffix 6. Their band runs from 2131232417 to
     * 2131232454 and holds the largest values in the class.
     */
    public final static int resIdLowerA6 = 2131232417;


    public final static int resIdLowerB0 = 2131230967;
    public final static int resIdLowerB1 = 2131231237;
    public final static int resIdLowerB2 = 2131231635;
    public final static int resIdLowerB3 = 2131231847;
    public final static int resIdLowerB4 = 2131232090;
    public final static int resIdLowerB5 = 2131232345;
    public final static int resIdLowerB6 = 2131232419;


    public final static int resIdLowerC0 = 2131230968;
    public final static int resIdLowerC1 = 2131231238;
    /**
     * C2 is 2131231645, ten above B2 at 2131231635, although C1 is only one above B1.
     */
    public final static int resIdLowerC2 = 2131231645;
    public final static int resIdLowerC3 = 2131231848;
    public final static int resIdLowerC4 = 2131232091;
    public final static int resIdLowerC5 = 2131232346;
    public final static int resIdLowerC6 = 2131232421;


    public final static int resIdLowerD0 = 2131230969;
    public final static int resIdLowerD1 = 2131231239;
    public final static int resIdLowerD2 = 2131231646;
    public final static int resIdLowerD3 = 2131231849;
    /**
     * D4 at 2131232103 is 12 above C4 at 2131232091. The lowercase suffix-4 band spreads widely,
     * from 2131232060 to 2131232316, with uneven steps.
     */
    public final static int resIdLowerD4 = 2131232103;
    public final static int resIdLowerD5 = 2131232348;
    public final static int resIdLowerD6 = 2131232422;


    public final static int resIdLowerE0 = 2131230970;
    public final static int resIdLowerE1 = 2131231240;
    public final static int resIdLowerE2 = 2131231647;
    public final static int resIdLowerE3 = 2131231850;
    public final static int resIdLowerE4 = 2131232104;
    public final static int resIdLowerE5 = 2131232350;
    public final static int resIdLowerE6 = 2131232427;


    public final static int resIdLowerF0 = 2131230971;
    public final static int resIdLowerF1 = 2131231241;
    public final static int resIdLowerF2 = 2131231648;
    public final static int resIdLowerF3 = 2131231852;
    public final static int resIdLowerF4 = 2131232113;
    public final static int resIdLowerF5 = 2131232353;
    public final static int resIdLowerF6 = 2131232428;



    public final static int resIdLowerG0 = 2131230972;
    public final static int resIdLowerG1 = 2131231242;
    public final static int resIdLowerG2 = 2131231649;
    public final static int resIdLowerG3 = 2131231877;
    public final static int resIdLowerG4 = 2131232122;
    public final static int resIdLowerG5 = 2131232355;
    public final static int resIdLowerG6 = 2131232429;



    public final static int resIdLowerH0 = 2131230976;
    public final static int resIdLowerH1 = 2131231243;
    public final static int resIdLowerH2 = 2131231650;
    public final static int resIdLowerH3 = 2131231878;
    public final static int resIdLowerH4 = 2131232123;
    public final static int resIdLowerH5 = 2131232356;
    public final static int resIdLowerH6 = 2131232432;


    public final static int resIdLowerI0 = 2131230986;
    public final static int resIdLowerI1 = 2131231244;
    public final static int resIdLowerI2 = 2131231654;
    public final static int resIdLowerI3 = 2131231879;
    public final static int resIdLowerI4 = 2131232124;
    public final static int resIdLowerI5 = 2131232357;
    public final static int resIdLowerI6 = 2131232433;



    public final static int resIdLowerJ0 = 2131230987;
    public final static int resIdLowerJ1 = 2131231245;
    public final static int resIdLowerJ2 = 2131231662;
    public final static int resIdLowerJ3 = 2131231880;
    public final static int resIdLowerJ4 = 2131232175;
    public final static int resIdLowerJ5 = 2131232358;
    public final static int resIdLowerJ6 = 2131232434;



    public final static int resIdLowerK0 = 2131230993;
    public final static int resIdLowerK1 = 2131231246;
    public final static int resIdLowerK2 = 2131231663;
    public final static int resIdLowerK3 = 2131231881;
    public final static int resIdLowerK4 = 2131232177;
    public final static int resIdLowerK5 = 2131232359;
    public final static int resIdLowerK6 = 2131232435;



    public final static int resIdLowerL0 = 2131230994;
    public final static int resIdLowerL1 = 2131231247;
    public final static int resIdLowerL2 = 2131231664;
    public final static int resIdLowerL3 = 2131231882;
    public final static int resIdLowerL4 = 2131232179;
    public final static int resIdLowerL5 = 2131232360;
    public final static int resIdLowerL6 = 2131232436;



    public final static int resIdLowerM0 = 2131230995;
    public final static int resIdLowerM1 = 2131231248;
    public final static int resIdLowerM2 = 2131231665;
    public final static int resIdLowerM3 = 2131231885;
    public final static int resIdLowerM4 = 2131232189;
    public final static int resIdLowerM5 = 2131232361;
    public final static int resIdLowerM6 = 2131232437;


    public final static int resIdLowerN0 = 2131230999;
    /**
     * N1 is 2131231273, a jump of 25 from M1 at 2131231248, after A1 to M1 stepped by exactly 1.
     */
    public final static int resIdLowerN1 = 2131231273;
    public final static int resIdLowerN2 = 2131231732;
    public final static int resIdLowerN3 = 2131231886;
    public final static int resIdLowerN4 = 2131232195;
    public final static int resIdLowerN5 = 2131232362;
    public final static int resIdLowerN6 = 2131232438;

    public final static int resIdLowerO0 = 2131231011;
    public final static int resIdLowerO1 = 2131231274;
    /**
     * O2 at 2131231736 is four above N2 at 2131231732, and P2 jumps again to 2131231790.
     */
    public final static int resIdLowerO2 = 2131231736;
    public final static int resIdLowerO3 = 2131231919;
    public final static int resIdLowerO4 = 2131232232;
    public final static int resIdLowerO5 = 2131232363;
    public final static int resIdLowerO6 = 2131232442;


    public final static int resIdLowerP0 = 2131231012;
    public final static int resIdLowerP1 = 2131231275;
    public final static int resIdLowerP2 = 2131231790;
    public final static int resIdLowerP3 = 2131231920;
    public final static int resIdLowerP4 = 2131232251;
    public final static int resIdLowerP5 = 2131232364;
    public final static int resIdLowerP6 = 2131232453;



    public final static int resIdLowerQ0 = 2131231013;
    public final static int resIdLowerQ1 = 2131231276;
    public final static int resIdLowerQ2 = 2131231802;
    public final static int resIdLowerQ3 = 2131231921;
    public final static int resIdLowerQ4 = 2131232252;
    public final static int resIdLowerQ5 = 2131232365;
    public final static int resIdLowerQ6 = 2131232454;


    /**
     * The R row ends at suffix 5. Any loop or lookup that expects seven suffixes for each
     * lowercase letter must stop at 5 from R through Z, or the suffix-6 name will not compile.
     */
    public final static int resIdLowerR0 = 2131231014;
    public final static int resIdLowerR1 = 2131231430;
    public final static int resIdLowerR2 = 2131231804;
    public final static int resIdLowerR3 = 2131231922;
    public final static int resIdLowerR4 = 2131232254;
    public final static int resIdLowerR5 = 2131232366;


    public final static int resIdLowerS0 = 2131231015;
    public final static int resIdLowerS1 = 2131231431;
    public final static int resIdLowerS2 = 2131231805;
    /**
     * S3 at 2131231943 is 21 above R3 at 2131231922. The lowercase suffix-3 band runs from
     * 2131231845 to 2131231968.
     */
    public final static int resIdLowerS3 = 2131231943;
    public final static int resIdLowerS4 = 2131232308;
    public final static int resIdLowerS5 = 2131232367;


    public final static int resIdLowerT0 = 2131231026;
    public final static int resIdLowerT1 = 2131231432;
    public final static int resIdLowerT2 = 2131231806;
    public final static int resIdLowerT3 = 2131231944;
    public final static int resIdLowerT4 = 2131232309;
    public final static int resIdLowerT5 = 2131232368;


    public final static int resIdLowerU0 = 2131231034;
    public final static int resIdLowerU1 = 2131231433;
    public final static int resIdLowerU2 = 2131231808;
    public final static int resIdLowerU3 = 2131231963;
    /**
     * U4 at 2131232311 is two above T4 at 2131232309, while T4 is 55 above S4's neighbour R4 at
     * 2131232254 only through S4 at 2131232308.
     */
    public final static int resIdLowerU4 = 2131232311;
    public final static int resIdLowerU5 = 2131232369;


    public final static int resIdLowerV0 = 2131231035;
    public final static int resIdLowerV1 = 2131231452;
    public final static int resIdLowerV2 = 2131231810;
    public final static int resIdLowerV3 = 2131231964;
    public final static int resIdLowerV4 = 2131232312;
    public final static int resIdLowerV5 = 2131232370;



    public final static int resIdLowerW0 = 2131231036;
    public final static int resIdLowerW1 = 2131231455;
    public final static int resIdLowerW2 = 2131231811;
    public final static int resIdLowerW3 = 2131231965;
    public final static int resIdLowerW4 = 2131232313;
    public final static int resIdLowerW5 = 2131232371;


    public final static int resIdLowerX0 = 2131231048;
    public final static int resIdLowerX1 = 2131231462;
    public final static int resIdLowerX2 = 2131231812;
    public final static int resIdLowerX3 = 2131231966;
    public final static int resIdLowerX4 = 2131232314;
    public final static int resIdLowerX5 = 2131232372;

    public final static int resIdLowerY0 = 2131231049;
    public final static int resIdLowerY1 = 2131231463;
    public final static int resIdLowerY2 = 2131231814;
    public final static int resIdLowerY3 = 2131231967;
    public final static int resIdLowerY4 = 2131232315;
    public final static int resIdLowerY5 = 2131232373;


    /**
     * Z0 at 2131231080 tops the lowercase suffix-0 band and sits one below resIdUpperA0. The
     * suffix-0 bands of the two cases therefore meet with no gap.
     */
    public final static int resIdLowerZ0 = 2131231080;
    public final static int resIdLowerZ1 = 2131231464;
    public final static int resIdLowerZ2 = 2131231815;
    public final static int resIdLowerZ3 = 2131231968;
    public final static int resIdLowerZ4 = 2131232316;
    /**
     * Z5 at 2131232374 tops the lowercase suffix-5 band and sits one below resIdUpperA5 at
     * 2131232375, so the suffix-5 bands also meet with no gap.
     */
    public final static int resIdLowerZ5 = 2131232374;


}
