/*
 * Maps each carrier constant to a Gson key and five Android resource ids: a detailed drawable, an
 * outlined drawable, colour and monochrome messaging drawables, and a display-name string. A
 * static lookup is built from the enum class once every constant exists, and two static methods
 * use it to convert between constants and their keys. Five fixed lists, one a default and four
 * with two-letter prefixes, give different orderings of chosen constants. The static getters
 * accept a null carrier and return a default drawable or null instead of failing. The messaging
 * getter treats -1 as "no icon" and falls back to the detailed drawable, so callers can pass
 * whatever a lookup produced.
 */
package com.raldatra.android.http.model;

import android.content.Context;

import com.raldatra.android.R;
import com.raldatra.android.util.EnumSerializedNames;
import com.raldatra.android.util.ListUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Known carriers with their icon and name resources. A messaging icon of -1 means none exists.
 */
public enum Carrier {
  /**
   * Arguments are positional ints in the constructor's order: detailed, outlined, colour
   * messaging, mono messaging, then name string. Because every slot is an int, swapping two still
   * compiles and quietly shows the wrong drawable. A -1 in both messaging slots, as here, makes
   * getMessagingIconRes return this constant's detailed drawable instead.
   */
  @SerializedName("abr")
  ABR(
      R.drawable.ic_carrier_detailed_abr,
      R.drawable.ic_carrier_outlined_abr,
      -1,
      -1,
      R.string.data_carrier_abr),

  @SerializedName("alsa")
  ALSA(
      R.drawable.ic_carrier_detailed_alsa,
      R.drawable.ic_carrier_outlined_alsa,
      R.drawable.ic_carrier_messaging_alsa_color,
      R.drawable.ic_carrier_messaging_alsa_mono,
      R.string.data_carrier_alsa),

  @SerializedName("cd")
  CD(
      R.drawable.ic_carrier_detailed_cd,
      R.drawable.ic_carrier_outlined_cd,
      R.drawable.ic_carrier_messaging_cd_color,
      R.drawable.ic_carrier_messaging_cd_mono,
      R.string.data_carrier_cd),

  @SerializedName("cff")
  CFF(
      R.drawable.ic_carrier_detailed_cff,
      R.drawable.ic_carrier_outlined_cff,
      R.drawable.ic_carrier_messaging_cff_color,
      R.drawable.ic_carrier_messaging_cff_mono,
      R.string.data_carrier_cff
  ),

  @SerializedName("cfl")
  CFL(
      R.drawable.ic_carrier_detailed_cfl,
      R.drawable.ic_carrier_outlined_cfl,
      R.drawable.ic_carrier_messaging_cfl_color,
      R.drawable.ic_carrier_messaging_cfl_mono,
      R.string.data_carrier_cfl),

  @SerializedName("db")
  DB(
      R.drawable.ic_carrier_detailed_db,
      R.drawable.ic_carrier_outlined_db,
      R.drawable.ic_carrier_messaging_db_color,
      R.drawable.ic_carrier_messaging_db_mono,
      R.string.data_carrier_db),

  @SerializedName("dsb")
  DSB(
      R.drawable.ic_carrier_detailed_dsb,
      R.drawable.ic_carrier_outlined_dsb,
      -1,
      -1,
      R.string.data_carrier_dsb),

  @SerializedName("erb")
  ERB(
      R.drawable.ic_carrier_detailed_erb,
      R.drawable.ic_carrier_outlined_erb,
      -1,
      -1,
      R.string.data_carrier_erb),

  @SerializedName("erx")
  ERX(
      R.drawable.ic_carrier_detailed_erx,
      R.drawable.ic_carrier_outlined_erx,
      -1,
      -1,
      R.string.data_carrier_erx),

  /**
   * Passes the same colour drawable as both the detailed and the colour messaging icon, and the
   * mono drawable as both the outlined and the mono messaging icon. Every icon getter therefore
   * returns one of just two drawables for this constant. Several later constants follow the same
   * pattern.
   */
  @SerializedName("eurostar")
  EUROSTAR(
      R.drawable.ic_carrier_eurostar_2023_color,
      R.drawable.ic_carrier_eurostar_2023_mono,
      R.drawable.ic_carrier_eurostar_2023_color,
      R.drawable.ic_carrier_eurostar_2023_mono,
      R.string.data_carrier_eurostar),

  @SerializedName("hkx")
  HKX(
      R.drawable.ic_carrier_detailed_hkx,
      R.drawable.ic_carrier_outlined_hkx,
      R.drawable.ic_carrier_messaging_hkx_color,
      R.drawable.ic_carrier_messaging_hkx_mono,
      R.string.data_carrier_hkx),

  @SerializedName("idtgv")
  IDTGV(
      R.drawable.ic_carrier_detailed_idtgv,
      R.drawable.ic_carrier_outlined_idtgv,
      R.drawable.ic_carrier_messaging_idtgv_color,
      R.drawable.ic_carrier_messaging_idtgv_mono,
      R.string.data_carrier_idtgv),

  @SerializedName("isilines")
  ISILINES(
      R.drawable.ic_carrier_detailed_isilines,
      R.drawable.ic_carrier_outlined_isilines,
      -1,
      -1,
      R.string.data_carrier_isilines),

  @SerializedName("izy")
  IZY(
      R.drawable.ic_carrier_detailed_izy,
      R.drawable.ic_carrier_outlined_izy,
      R.drawable.ic_carrier_messaging_izy_color,
      R.drawable.ic_carrier_messaging_izy_mono,
      R.string.data_carrier_izy),

  @SerializedName("locomore")
  LOCOMORE(
      R.drawable.ic_carrier_detailed_locomore,
      R.drawable.ic_carrier_outlined_locomore,
      R.drawable.ic_carrier_messaging_locomore_color,
      R.drawable.ic_carrier_messaging_locomore_mono,
      R.string.data_carrier_locomore),

  @SerializedName("mav")
  MAV(
      R.drawable.ic_carrier_detailed_mav,
      R.drawable.ic_carrier_outlined_mav,
      R.drawable.ic_carrier_messaging_mav_color,
      R.drawable.ic_carrier_messaging_mav_mono,
      R.string.data_carrier_mav),

  @SerializedName("meridian")
  MERIDIAN(
      R.drawable.ic_carrier_detailed_meridian,
      R.drawable.ic_carrier_outlined_meridian,
      -1,
      -1,
      R.string.data_carrier_meridian),

  @SerializedName("ns")
  NS(
      R.drawable.ic_carrier_detailed_ns,
      R.drawable.ic_carrier_outlined_ns,
      R.drawable.ic_carrier_messaging_ns_color,
      R.drawable.ic_carrier_messaging_ns_mono,
      R.string.data_carrier_ns),

  @SerializedName("ntv")
  NTV(
      R.drawable.ic_carrier_detailed_ntv,
      R.drawable.ic_carrier_outlined_ntv,
      R.drawable.ic_carrier_messaging_ntv_color,
      R.drawable.ic_carrier_messaging_ntv_mono,
      R.string.data_carrier_ntv),

  /**
   * The detailed slot holds the colour messaging drawable, so getDetailedIconRes and
   * getMessagingIconRes return the same id for this constant.
   */
  @SerializedName("obb")
  OBB(
      R.drawable.ic_carrier_messaging_obb_color,
      R.drawable.ic_carrier_outlined_obb,
      R.drawable.ic_carrier_messaging_obb_color,
      R.drawable.ic_carrier_messaging_obb_mono,
      R.string.data_carrier_obb),

  /**
   * Gson matches the annotation value, not the constant name. JSON carrying this key maps to this
   * constant, and writing the constant produces this key. Renaming the constant leaves the wire
   * format unchanged, but editing the string stops existing data from mapping here.
   */
  @SerializedName("idbus")
  OUIBUS(
      R.drawable.ic_carrier_detailed_ouibus,
      R.drawable.ic_carrier_outlined_ouibus,
      R.drawable.ic_carrier_messaging_ouibus_color,
      R.drawable.ic_carrier_messaging_ouibus_mono,
      R.string.data_carrier_ouibus),

  @SerializedName("blablabus")
  BLABLABUS(
      R.drawable.ic_carrier_blablabus_color,
      R.drawable.ic_carrier_blablabus_mono,
      R.drawable.ic_carrier_blablabus_color,
      R.drawable.ic_carrier_blablabus_mono,
      R.string.data_carrier_blablabus),

  @SerializedName("ouigo")
  OUIGO(
      R.drawable.ic_carrier_detailed_ouigo,
      R.drawable.ic_carrier_outlined_ouigo,
      R.drawable.ic_carrier_messaging_ouigo_color,
      R.drawable.ic_carrier_messaging_ouigo_mono,
      R.string.data_carrier_ouigo),

  /**
   * Reuses every drawable and the name string of the previous constant, so the two look identical
   * on screen. Only the serialized key and the constant's identity separate them, which matters
   * wherever code compares constants or checks list membership.
   */
  @SerializedName("ouigo_spain")
  OUIGO_SPAIN(
      R.drawable.ic_carrier_detailed_ouigo,
      R.drawable.ic_carrier_outlined_ouigo,
      R.drawable.ic_carrier_messaging_ouigo_color,
      R.drawable.ic_carrier_messaging_ouigo_mono,
      R.string.data_carrier_ouigo),

  @SerializedName("pkp")
  PKP(
      R.drawable.ic_carrier_detailed_pkp,
      R.drawable.ic_carrier_outlined_pkp,
      R.drawable.ic_carrier_messaging_pkp_color,
      R.drawable.ic_carrier_messaging_pkp_mono,
      R.string.data_carrier_pkp),

  @SerializedName("renfe")
  RENFE(
      R.drawable.ic_carrier_detailed_renfe,
      R.drawable.ic_carrier_outlined_renfe,
      R.drawable.ic_carrier_messaging_renfe_color,
      R.drawable.ic_carrier_messaging_renfe_mono,
      R.string.data_carrier_renfe),

  @SerializedName("renfe_sncf")
  RENFE_SNCF(
      R.drawable.ic_carrier_detailed_renfe_sncf,
      R.drawable.ic_carrier_outlined_renfe_sncf,
      R.drawable.ic_carrier_messaging_sncf_renfe_color,
      R.drawable.ic_carrier_messaging_sncf_renfe_mono,
      R.string.data_carrier_renfeSncf),

  @SerializedName("rj")
  RJ(
      R.drawable.ic_carrier_detailed_rj,
      R.drawable.ic_carrier_outlined_rj,
      -1,
      -1,
      R.string.data_carrier_rj),

  @SerializedName("rzd")
  RZD(
      R.drawable.ic_carrier_detailed_rzd,
      R.drawable.ic_carrier_outlined_rzd,
      R.drawable.ic_carrier_messaging_rzd_color,
      R.drawable.ic_carrier_messaging_rzd_mono,
      R.string.data_carrier_rzd),

  @SerializedName("sncb")
  SNCB(
      R.drawable.ic_carrier_detailed_sncb,
      R.drawable.ic_carrier_outlined_sncb,
      R.drawable.ic_carrier_messaging_sncb_color,
      R.drawable.ic_carrier_messaging_sncb_mono,
      R.string.data_carrier_sncb),

  @SerializedName("sncf")
  SNCF(
      R.drawable.ic_carrier_detailed_sncf,
      R.drawable.ic_carrier_outlined_sncf,
      R.drawable.ic_carrier_messaging_sncf_color,
      R.drawable.ic_carrier_messaging_sncf_mono,
      R.string.data_carrier_sncf),

  @SerializedName("tgv_lyria")
  TGV_LYRIA(
      R.drawable.ic_carrier_detailed_tgv_lyria,
      R.drawable.ic_carrier_outlined_tgv_lyria,
      R.drawable.ic_carrier_messaging_tgv_lyria_color,
      R.drawable.ic_carrier_messaging_tgv_lyria_mono,
      R.string.data_carrier_tgvLyria),

  @SerializedName("thalys")
  THALYS(
      R.drawable.ic_carrier_detailed_thalys,
      R.drawable.ic_carrier_outlined_thalys,
      R.drawable.ic_carrier_messaging_thalys_color,
      R.drawable.ic_carrier_messaging_thalys_mono,
      R.string.data_carrier_thalys),

  @SerializedName("thello")
  THELLO(
      R.drawable.ic_carrier_detailed_thello,
      R.drawable.ic_carrier_outlined_thello,
      R.drawable.ic_carrier_messaging_thello_color,
      R.drawable.ic_carrier_messaging_thello_mono,
      R.string.data_carrier_thello),

  @SerializedName("ilsa")
  ILSA(
      R.drawable.ic_carrier_iryo_color,
      R.drawable.ic_carrier_iryo_mono,
      R.drawable.ic_carrier_iryo_color,
      R.drawable.ic_carrier_iryo_mono,
      R.string.data_carrier_ilsa),

  @SerializedName("trenitalia")
  TRENITALIA(
      R.drawable.ic_carrier_detailed_trenitalia,
      R.drawable.ic_carrier_outlined_trenitalia,
      R.drawable.ic_carrier_messaging_trenitalia_color,
      R.drawable.ic_carrier_messaging_trenitalia_mono,
      R.string.data_carrier_trenitalia),

  /**
   * Shares all four drawables with the previous constant but has its own name string, so only
   * getDisplayName tells the two apart.
   */
  @SerializedName("trenitalia_france")
  TRENITALIA_FRANCE(
      R.drawable.ic_carrier_detailed_trenitalia,
      R.drawable.ic_carrier_outlined_trenitalia,
      R.drawable.ic_carrier_messaging_trenitalia_color,
      R.drawable.ic_carrier_messaging_trenitalia_mono,
      R.string.data_carrier_trenitaliaFrance),

  @SerializedName("trenord")
  TRENORD(
      R.drawable.ic_carrier_trenord_color,
      R.drawable.ic_carrier_trenord_mono,
      R.drawable.ic_carrier_trenord_color,
      R.drawable.ic_carrier_trenord_mono,
      R.string.data_carrier_trenord),

  @SerializedName("vr")
  VR(
      R.drawable.ic_carrier_detailed_vr,
      R.drawable.ic_carrier_outlined_vr,
      R.drawable.ic_carrier_messaging_vr_color,
      R.drawable.ic_carrier_messaging_vr_mono,
      R.string.data_carrier_vr),

  @SerializedName("westbahn")
  WESTBAHN(
      R.drawable.ic_carrier_detailed_westbahn,
      R.drawable.ic_carrier_outlined_westbahn,
      R.drawable.ic_carrier_messaging_westbahn_color,
      R.drawable.ic_carrier_messaging_westbahn_mono,
      R.string.data_carrier_westbahn),

  @SerializedName("flixbus")
  FLIXBUS(
      R.drawable.ic_carrier_messaging_flixbus_color,
      R.drawable.ic_carrier_outlined_flixbus,
      R.drawable.ic_carrier_messaging_flixbus_color,
      R.drawable.ic_carrier_messaging_flixbus_mono,
      R.string.data_carrier_flixbus),

  @SerializedName("leoexpress")
  LEOEXPRESS(
      R.drawable.ic_carrier_messaging_leoexpress_color,
      R.drawable.ic_carrier_outlined_leoexpress,
      R.drawable.ic_carrier_messaging_leoexpress_color,
      R.drawable.ic_carrier_messaging_leoexpress_mono,
      R.string.data_carrier_leoexpress),

  @SerializedName("city_airport_train")
  CITYAIRPORTTRAIN(
      R.drawable.ic_carrier_messaging_cityairporttrain_color,
      R.drawable.ic_carrier_messaging_cityairporttrain_mono,
      R.drawable.ic_carrier_messaging_cityairporttrain_color,
      R.drawable.ic_carrier_messaging_cityairporttrain_mono,
      R.string.data_carrier_cityAirportTrain),

  @SerializedName("dainco")
  DAINCO(
      R.drawable.ic_dainco_color,
      R.drawable.ic_dainco_mono,
      R.drawable.ic_dainco_color,
      R.drawable.ic_dainco_mono,
      R.string.data_carrier_dainco),

  @SerializedName("damas")
  DAMAS(
      R.drawable.ic_damas_color,
      R.drawable.ic_damas_mono,
      R.drawable.ic_damas_color,
      R.drawable.ic_damas_mono,
      R.string.data_carrier_damas),

  @SerializedName("grupo_samar")
  GRUPO_SAMAR(
      R.drawable.ic_grupo_samar_color,
      R.drawable.ic_grupo_samar_mono,
      R.drawable.ic_grupo_samar_color,
      R.drawable.ic_grupo_samar_mono,
      R.string.data_carrier_grupoSamar),

  @SerializedName("la_union")
  LA_UNION(
      R.drawable.ic_la_union_color,
      R.drawable.ic_la_union_mono,
      R.drawable.ic_la_union_color,
      R.drawable.ic_la_union_mono,
      R.string.data_carrier_laUnion),

  @SerializedName("lycar")
  LYCAR(
      R.drawable.ic_lycar_color,
      R.drawable.ic_lycar_mono,
      R.drawable.ic_lycar_color,
      R.drawable.ic_lycar_mono,
      R.string.data_carrier_lycar),

  @SerializedName("national_express")
  NATIONAL_EXPRESS(
      R.drawable.ic_national_express_color,
      R.drawable.ic_national_express_mono,
      R.drawable.ic_national_express_color,
      R.drawable.ic_national_express_mono,
      R.string.data_carrier_nationalExpress),

  @SerializedName("daibus")
  DAIBUS(
      R.drawable.ic_daibus_color,
      R.drawable.ic_daibus_mono,
      R.drawable.ic_daibus_color,
      R.drawable.ic_daibus_mono,
      R.string.data_carrier_daibus),

  @SerializedName("hife")
  HIFE(
      R.drawable.ic_hife_color,
      R.drawable.ic_hife_mono,
      R.drawable.ic_hife_color,
      R.drawable.ic_hife_mono,
      R.string.data_carrier_hife),

  @SerializedName("linebus")
  LINEBUS(
      R.drawable.ic_linebus_color,
      R.drawable.ic_linebus_mono,
      R.drawable.ic_linebus_color,
      R.drawable.ic_linebus_mono,
      R.string.data_carrier_linebus),

  @SerializedName("vibasa")
  VIBASA(
      R.drawable.ic_vibasa_color,
      R.drawable.ic_vibasa_mono,
      R.drawable.ic_vibasa_color,
      R.drawable.ic_vibasa_mono,
      R.string.data_carrier_vibasa),

  @SerializedName("le_bus_direct")
  LE_BUS_DIRECT(
      R.drawable.ic_le_bus_direct_color,
      R.drawable.ic_le_bus_direct_mono,
      R.drawable.ic_le_bus_direct_color,
      R.drawable.ic_le_bus_direct_mono,
      R.string.data_carrier_leBusDirect),

  @SerializedName("fiumicino_express")
  FIUMICINO_EXPRESS(
      R.drawable.ic_fiumicino_color,
      R.drawable.ic_fiumicino_mono,
      R.drawable.ic_fiumicino_color,
      R.drawable.ic_fiumicino_mono,
      R.string.data_carrier_fiumicinoExpress),

  @SerializedName("marozzi")
  MAROZZI(
      R.drawable.ic_marozzi_color,
      R.drawable.ic_marozzi_mono,
      R.drawable.ic_marozzi_color,
      R.drawable.ic_marozzi_mono,
      R.string.data_carrier_marozzi),

  @SerializedName("marrino")
  MARRINO(
      R.drawable.ic_marino_color,
      R.drawable.ic_marino_mono,
      R.drawable.ic_marino_color,
      R.drawable.ic_marino_mono,
      R.string.data_carrier_marino),

  @SerializedName("autostradale")
  AUTOSTRADALE(
      R.drawable.ic_autostradale_color,
      R.drawable.ic_autostradale_mono,
      R.drawable.ic_autostradale_color,
      R.drawable.ic_autostradale_mono,
      R.string.data_carrier_autostradale),

  @SerializedName("baltour")
  BALTOUR(
      R.drawable.ic_baltour_color,
      R.drawable.ic_baltour_mono,
      R.drawable.ic_baltour_color,
      R.drawable.ic_baltour_mono,
      R.string.data_carrier_baltour),

  @SerializedName("beauvais_bus")
  BEAUVAIS_BUS(
      R.drawable.ic_beauvais_bus,
      R.drawable.ic_beauvais_bus_mono,
      R.drawable.ic_beauvais_bus,
      R.drawable.ic_beauvais_bus_mono,
      R.string.data_carrier_beauvaisBus),

  @SerializedName("sindbad")
  SINDBAD(
      R.drawable.ic_sinbad_color,
      R.drawable.ic_sinbad_mono,
      R.drawable.ic_sinbad_color,
      R.drawable.ic_sinbad_mono,
      R.string.data_carrier_sindbad),

  /**
   * Has its own drawables but the same name string as the constant keyed "sncf", so getDisplayName
   * returns identical text for both.
   */
  @SerializedName("tgv_inoui")
  TGV_INOUI(
      R.drawable.ic_tgv_inoui_color,
      R.drawable.ic_tgv_inoui_mono,
      R.drawable.ic_tgv_inoui_color,
      R.drawable.ic_tgv_inoui_mono,
      R.string.data_carrier_sncf);

  /**
   * Runs in the static initializer after every constant above has been constructed, so the lookup
   * is created from the full set of constants. Both conversion methods below delegate to this one
   * shared instance.
   */
  private static final EnumSerializedNames<Carrier> lookup = EnumSerializedNames.of(Carrier.class);

  /**
   * Turns a constant into its key by delegating to the shared lookup. What it returns for null or
   * for an unmatched constant is decided by EnumSerializedNames, not here.
   */
  public static String getSerializedName(Carrier source) {
    return lookup.toSerializedName(source);
  }

  /**
   * Reverse of getSerializedName, also delegated to the shared lookup. Its result can go straight
   * into the icon and name getters below, because they tolerate null.
   */
  public static Carrier fromSerializedName(String name) {
    return lookup.fromSerializedName(name);
  }

  /**
   * Thirteen entries: the eleven constants of the default list, reordered, plus the ones keyed
   * "blablabus" and "ouigo". Each list is its own ordering. The same constant sits in several
   * lists at different positions, so editing one list leaves the others as they are.
   */
  public static List<Carrier> FR_LIST = ListUtils.unmodifiableListOf(
      SNCF,
      EUROSTAR,
      BLABLABUS,
      OUIGO,
      TGV_LYRIA,
      TRENITALIA,
      NTV,
      DB,
      RENFE,
      SNCB,
      NS,
      CFF,
      OBB
  );

  /**
   * Eleven entries: exactly the same constants as the default list, only in a different order.
   */
  public static List<Carrier> IT_LIST = ListUtils.unmodifiableListOf(
      TRENITALIA,
      NTV,
      SNCF,
      DB,
      CFF,
      TGV_LYRIA,
      OBB,
      EUROSTAR,
      RENFE,
      SNCB,
      NS
  );

  /**
   * Twelve entries: the default list's eleven constants, reordered, plus the one keyed "hkx".
   */
  public static List<Carrier> DE_LIST = ListUtils.unmodifiableListOf(
      DB,
      SNCF,
      TRENITALIA,
      RENFE,
      HKX,
      EUROSTAR,
      OBB,
      CFF,
      TGV_LYRIA,
      SNCB,
      NS,
      NTV
  );

  /**
   * Fifteen entries, the longest list: the default eleven plus the constants keyed "ilsa",
   * "ouigo_spain", "alsa" and "thello", placed at the front.
   */
  public static List<Carrier> ES_LIST = ListUtils.unmodifiableListOf(
      RENFE,
      ILSA,
      OUIGO_SPAIN,
      ALSA,
      SNCF,
      DB,
      TRENITALIA,
      NTV,
      THELLO,
      TGV_LYRIA,
      EUROSTAR,
      SNCB,
      NS,
      CFF,
      OBB
  );

  /**
   * Eleven entries. Each of the four prefixed lists above contains all of them, so this is the
   * common core the other lists reorder and extend.
   */
  public static List<Carrier> DEFAULT_LIST = ListUtils.unmodifiableListOf(
      SNCF,
      EUROSTAR,
      TRENITALIA,
      TGV_LYRIA,
      DB,
      NTV,
      RENFE,
      SNCB,
      NS,
      CFF,
      OBB
  );

  /**
   * Resource ids captured once per constant. The fields are final, so a constant's icons and name
   * never change at runtime.
   */
  private final int detailedIconRes;
  private final int outlinedIconRes;
  /**
   * -1 marks a constant with no colour messaging drawable. getMessagingIconRes checks for exactly
   * this value.
   */
  private final int messagingColorIconRes;
  /**
   * Holds -1 in exactly those constants that also have -1 in the colour slot.
   */
  private final int messagingMonoIconRes;
  private final int nameRes;

  /**
   * Enum constructors are implicitly private, so these five ids can only come from the constant
   * declarations above.
   */
  Carrier(
      int detailedIconResId,
      int outlinedIconResId,
      int messagingColorIconResId,
      int messagingMonoIconResId,
      int nameResId
  ) {
    detailedIconRes = detailedIconResId;
    outlinedIconRes = outlinedIconResId;
    messagingColorIconRes = messagingColorIconResId;
    messagingMonoIconRes = messagingMonoIconResId;
    nameRes = nameResId;
  }

  /**
   * Returns the detailed icon resource id of the carrier, or a default one when it is null.
   */
  public static int getDetailedIconRes(Carrier carrier) {
    // Accepts null so callers can pass a carrier that may be null. Null yields the shared default
    // detailed drawable. Any constant yields its own first constructor argument, which is never -1
    // in the declarations above.
    return carrier != null ? carrier.detailedIconRes : R.drawable.ic_carrier_detailed_default;
  }

  /**
   * Returns the outlined icon resource id of the carrier, or a default one when it is null.
   */
  public static int getOutlinedIconRes(Carrier carrier) {
    // Same null rule as the detailed getter, but it falls back to the outlined default drawable.
    return carrier != null ? carrier.outlinedIconRes : R.drawable.ic_carrier_outlined_default;
  }

  /**
   * Returns the coach color drawable.
   */
  public static int getCoachColorIcon() {
    // Does not depend on any carrier and always returns the same coach drawable, which is why it
    // takes no argument.
    return R.drawable.ic_coach_color;
  }

  /**
   * Returns the coach monochrome drawable.
   */
  public static int getCoachMonoIcon() {
    // Monochrome counterpart of getCoachColorIcon, equally independent of any carrier.
    return R.drawable.ic_coach_mono;
  }

  /**
   * Returns the color messaging icon resource id of the carrier, falling back to the detailed
   * icon when there is none.
   */
  public static int getMessagingIconRes(Carrier carrier) {
    // Routing null through getDetailedIconRes makes the null case and the -1 fallback share one
    // default, the default detailed drawable. Without this check, reading the field below would
    // throw a NullPointerException.
    if (carrier == null) {
      return getDetailedIconRes(carrier);
    }

    final int messagingColorResId = carrier.messagingColorIconRes;
    // For example, a constant declared with -1 in its third slot returns its detailed drawable,
    // its first argument. A constant with a real id there gets that id back. Only the colour
    // messaging field is checked here; the mono field is not consulted.
    return (messagingColorResId != -1) ? messagingColorResId : getDetailedIconRes(carrier);
  }

  /**
   * Returns the display name of this carrier in the current locale.
   */
  public static String getDisplayName(Context context, Carrier carrier) {
    // A null carrier returns null without touching context; otherwise context must be non-null.
    // getString resolves the string for the context's current configuration, so the text follows
    // the device language.
    return (carrier != null) ? context.getString(carrier.nameRes) : null;
  }
}
