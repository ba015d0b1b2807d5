/*
 * Holds the version codes of the watch releases as compile-time int constants: the nested holder
 * lists every known release code, each tagged with a release date string through ReleaseDate, and
 * the outer class exposes the code of the current build. Both classes are marked @Keep, so code
 * shrinking keeps them and their members instead of removing or renaming them. Because
 * VERSION_CODE is a constant expression, the Java compiler copies its value into every class that
 * reads it, so a change here only reaches classes that are recompiled.
 */
package com.raldatra.android.config;

import androidx.annotation.Keep;

import com.raldatra.android.annotation.ReleaseDate;

/**
 * Version information of the watch releases.
 */
@Keep public final class Build
{
    /**
     * Version code of the current build, see {@link VERSION_CODES}.
     */
    public static final int VERSION_CODE = VERSION_CODES.FINN;


    /**
     * The private constructor stops instances from being made, since the class only serves as a
     * holder for static constants.
     */
    private Build()
    {
    }

    /**
     * Known watch release version codes, each with its {@link ReleaseDate}.
     */
    @Keep public static final class VERSION_CODES
    {
        /**
         * The constructor is private for the same reason as in the outer class, so the codes can
         * only be read as static fields.
         */
        private VERSION_CODES()
        {
        }

        /**
         * Codes rise strictly in declaration order, so callers can compare a code with another by
         * plain integer order. Most codes follow a hundreds pattern: for example, JESSIE is 1001
         * and JESSIE_MR1 is 1002, which puts them in group 10 as entries 1 and 2. ANDY at 100 and
         * ANDY_MR1 at 102 do not fit that pattern.
         */
        @ReleaseDate(date = "22/07/2014") public static final int ANDY = 100;
        @ReleaseDate(date = "31/07/2014") public static final int ANDY_MR1 = 102;
        @ReleaseDate(date = "26/08/2014") public static final int BUZZ = 201;
        @ReleaseDate(date = "07/10/2014") public static final int COLETTE = 301;
        @ReleaseDate(date = "09/12/2014") public static final int DORY = 401;
        @ReleaseDate(date = "27/01/2015") public static final int EVE = 501;
        @ReleaseDate(date = "03/03/2015") public static final int FROZONE = 601;
        @ReleaseDate(date = "10/03/2015") public static final int FROZONE_MR1 = 602;
        @ReleaseDate(date = "14/04/2015") public static final int GILL = 701;
        @ReleaseDate(date = "02/06/2015") public static final int HAL = 801;
        @ReleaseDate(date = "07/07/2015") public static final int INCREDIBLE = 901;
        @ReleaseDate(date = "18/08/2015") public static final int JESSIE = 1001;
        @ReleaseDate(date = "15/09/2015") public static final int JESSIE_MR1 = 1002;
        @ReleaseDate(date = "06/10/2015") public static final int KEVIN = 1101;
        @ReleaseDate(date = "10/11/2015") public static final int LUIGI = 1201;
        /**
         * SPOT at 1901 jumps from the 12xx group straight to 19xx, so the values only need to
         * increase and do not need to be consecutive.
         */
        @ReleaseDate(date = "05/01/2016") public static final int SPOT = 1901;
        @ReleaseDate(date = "16/02/2016") public static final int TRIXIE = 2001;
        @ReleaseDate(date = "01/03/2016") public static final int TRIXIE_MR1 = 2002;
        @ReleaseDate(date = "15/03/2016") public static final int TRIXIE_MR2 = 2003;
        @ReleaseDate(date = "29/03/2016") public static final int UNDERMINER = 2101;
        @ReleaseDate(date = "06/04/2016") public static final int UNDERMINER_MR1 = 2102;
        @ReleaseDate(date = "09/04/2016") public static final int UNDERMINER_MR2 = 2103;
        @ReleaseDate(date = "10/05/2016") public static final int VIOLET = 2201;
        @ReleaseDate(date = "10/05/2016") public static final int VIOLET_MR1 = 2202;
        @ReleaseDate(date = "17/05/2016") public static final int VIOLET_MR2 = 2203;
        @ReleaseDate(date = "14/06/2016") public static final int WALL_E = 2301;
        @ReleaseDate(date = "21/06/2016") public static final int WALL_E_MR1 = 2302;
        @ReleaseDate(date = "27/06/2016") public static final int WALL_E_MR2 = 2303;
        @ReleaseDate(date = "29/06/2016") public static final int WALL_E_MR3 = 2304;
        @ReleaseDate(date = "02/08/2016") public static final int XP = 2401;
        @ReleaseDate(date = "06/09/2016") public static final int XP_MR1 = 2402;
        @ReleaseDate(date = "13/09/2016") public static final int YOUNG_MACINTOSH = 2501;
        @ReleaseDate(date = "25/10/2016") public static final int ZUNDAPP = 2601;
        @ReleaseDate(date = "02/11/2016") public static final int ZUNDAPP_MR1 = 2602;
        @ReleaseDate(date = "03/11/2016") public static final int ZUNDAPP_MR2 = 2603;
        @ReleaseDate(date = "08/11/2016") public static final int ZUNDAPP_MR3 = 2604;
        @ReleaseDate(date = "10/11/2016") public static final int ZUNDAPP_MR4 = 2605;
        @ReleaseDate(date = "13/11/2016") public static final int ZUNDAPP_MR5 = 2606;
        @ReleaseDate(date = "06/12/2016") public static final int ANAKIN = 2701;
        @ReleaseDate(date = "17/01/2017") public static final int BB_8 = 2801;
        @ReleaseDate(date = "25/01/2017") public static final int BB_8_MR1 = 2802;
        @ReleaseDate(date = "26/01/2017") public static final int BB_8_MR2 = 2803;
        @ReleaseDate(date = "01/02/2017") public static final int BB_8_MR3 = 2804;
        @ReleaseDate(date = "07/02/2017") public static final int BB_8_MR4 = 2805;
        @ReleaseDate(date = "28/02/2017") public static final int CHEWBACCA = 2901;
        @ReleaseDate(date = "28/02/2017") public static final int CHEWBACCA_MR1 = 2902;
        @ReleaseDate(date = "10/03/2017") public static final int CHEWBACCA_MR2 = 2903;
        @ReleaseDate(date = "20/03/2017") public static final int CHEWBACCA_MR3 = 2904;
        @ReleaseDate(date = "11/04/2017") public static final int DARTH_VADER = 3001;
        @ReleaseDate(date = "09/05/2017") public static final int ERSO = 3101;
        /**
         * FINN, at 3201, is the largest code in the list, and it is the value that VERSION_CODE
         * resolves to.
         */
        @ReleaseDate(date = "20/06/2017") public static final int FINN = 3201;
    }
}
