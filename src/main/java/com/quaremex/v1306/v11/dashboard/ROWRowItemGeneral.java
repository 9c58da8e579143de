/*
 * Holds one dashboard row's display strings, plus optional asset-detail and asset-class values,
 * and does nothing beyond storing and returning them. Three constructors fill different subsets of
 * the fields: the sixteen-argument one sets the base row fields, the twenty-three-argument one
 * sets those plus the interface asset class id and six asset-detail strings, and the
 * three-argument one sets only the asset-class id, code and name. A field that the chosen
 * constructor skips stays null, or 0 for the icon, until its setter runs. Every value except the
 * icon is kept as a String, so nothing is parsed or checked here.
 */
package com.quaremex.v1306.v11.dashboard;

public class ROWRowItemGeneral {

    private String id;
    private String code;
    private int icon;
    private String txt1;
    private String txt2;
    private String txt3;
    private String txt4;
    private String txt5;
    private String txt6;
    private String txt7;
    private String txt8;
    /**
     * Exposed through getPriority and setPriority rather than a numbered accessor, and kept apart
     * from pLevel.
     */
    private String txtPriority;
    private String txt9;
    /**
     * Latitude and longitude stay as text; lng is read and written through getLong and setLong.
     */
    private String lat;
    private String lng;
    /**
     * Exposed through getPriorityLevel2 and setPriorityLevel2, separate from txtPriority.
     */
    private String pLevel;

    /**
     * Filled only by the twenty-three-argument constructor or its setter, so rows built with the
     * other constructors return null here.
     */
    private String interface_asset_class_id;



    public String getInterface_asset_class_id() {
        return interface_asset_class_id;
    }

    public void setInterface_asset_class_id(String interface_asset_class_id) {
        this.interface_asset_class_id = interface_asset_class_id;
    }

    /**
     * Arguments are positional: txt9 follows txt8, then lat, lng and pLevel, and txtPriority comes
     * last. Every argument except the icon is a String, so passing two of them in swapped order
     * still compiles but stores each value in the other's field.
     */
    public ROWRowItemGeneral(String id, String code, int icon, String txt1,
                             String txt2, String txt3, String txt4, String txt5, String txt6, String txt7,
                             String txt8, String txt9, String lat, String lng, String pLevel, String txtPriority) {
        this.id = id;
        this.code = code;
        this.icon = icon;
        this.txt1 = txt1;
        this.txt2 = txt2;
        this.txt3 =txt3;
        this.txt4 = txt4;
        this.txt5 = txt5;
        this.txt6 = txt6;
        this.txt7 = txt7;
        this.txt8 = txt8;
        this.txtPriority = txtPriority;
        this.txt9 = txt9;
        this.lat = lat;
        this.lng = lng;
        this.pLevel = pLevel;
    }

    public String getAssetRating() {
        return AssetRating;
    }

    public void setAssetRating(String assetRating) {
        AssetRating = assetRating;
    }

    public String getlRouteAhead() {
        return lRouteAhead;
    }

    public void setlRouteAhead(String lRouteAhead) {
        this.lRouteAhead = lRouteAhead;
    }

    public String getRouteBehind() {
        return RouteBehind;
    }

    public void setRouteBehind(String routeBehind) {
        RouteBehind = routeBehind;
    }

    public String getLength() {
        return Length;
    }

    public void setLength(String length) {
        Length = length;
    }

    public String getWidth() {
        return Width;
    }

    public void setWidth(String width) {
        Width = width;
    }

    public String getYearBuilt() {
        return YearBuilt;
    }

    public void setYearBuilt(String yearBuilt) {
        YearBuilt = yearBuilt;
    }

    /**
     * These six detail fields are declared after their accessors and are set only by the longest
     * constructor or by their setters.
     */
    private String AssetRating;
    private String lRouteAhead;
    private String RouteBehind;
    private String Length;
    private String Width;
    private String YearBuilt;

    /**
     * The first sixteen parameters match the shorter constructor in the same order, and the seven
     * asset parameters follow them.
     */
    public ROWRowItemGeneral(String id, String code, int icon, String txt1,
                          String txt2, String txt3, String txt4, String txt5, String txt6, String txt7,
                          String txt8, String txt9, String lat, String lng, String pLevel, String txtPriority,
                          String interface_asset_class_id, String AssetRating, String lRouteAhead, String RouteBehind,
                          String Length, String Width, String YearBuilt) {
        this.id = id;
        this.code = code;
        this.icon = icon;
        this.txt1 = txt1;
        this.txt2 = txt2;
        this.txt3 =txt3;
        this.txt4 = txt4;
        this.txt5 = txt5;
        this.txt6 = txt6;
        this.txt7 = txt7;
        this.txt8 = txt8;
        this.txtPriority = txtPriority;
        this.txt9 = txt9;
        this.lat = lat;
        this.lng = lng;
        this.pLevel = pLevel;
        this.interface_asset_class_id = interface_asset_class_id;
        this.AssetRating = AssetRating;
        this.lRouteAhead = lRouteAhead;
        this.RouteBehind = RouteBehind;
        this.Length = Length;
        this.Width = Width;
        this.YearBuilt = YearBuilt;
    }

    /**
     * Sets only the three asset-class fields, so for objects built here id, code, every txt field
     * and the coordinates are null and the icon is 0.
     */
    public ROWRowItemGeneral(String asset_class_id, String asset_class_code, String asset_class_name ) {
        this.asset_class_id = asset_class_id;
        this.asset_class_code = asset_class_code;
        this.asset_class_name = asset_class_name;
    }


    /**
     * These three fields are separate from interface_asset_class_id, which this constructor leaves
     * null.
     */
    private String asset_class_id;
    private String asset_class_code;
    private String asset_class_name;





    /**
     * Uses the capitalised name getID and setID, so callers looking for getId will not find it.
     */
    public String getID() {
        return id;
    }
    public void setID(String id) {
        this.id = id;
    }

    public String getTxt1() {
        return txt1;
    }


    public void setTxt1(String txt1) {
        this.txt1 = txt1;
    }



    public String getTxt2() {
        return txt2;
    }


    public void setTxt2(String txt2) {
        this.txt2 = txt2;
    }

    public String getTxt3() {
        return txt3;
    }


    public void setTxt3(String text3) {
        this.txt3 = text3;
    }

    public String getTxt4() {
        return txt4;
    }


    public void setTxt4(String txt4) {
        this.txt4 = txt4;
    }

    public String getTxt5() {
        return txt5;
    }


    public void setTxt5(String txt5) {
        this.txt5 = txt5;
    }

    public int getIcon() {
        return icon;
    }
    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTxt6(String txt6) {
        this.txt6 = txt6;
    }
    public String getTxt6() {
        return txt6;
    }

    public void setCode (String code){
        this.code = code;
    }
    public String getCode() {
        return code;
    }

    /**
     * Priority maps to txtPriority, the last argument of both long constructors, not to pLevel.
     */
    public void setPriority(String txtPriority) {
        this.txtPriority = txtPriority;
    }
    public String getPriority() {
        return txtPriority;
    }

    public void setTxt7(String txt7) { this.txt7 = txt7; }
    public String getTxt7() {
        return txt7;
    }

    public void setTxt8(String txt8) {
        this.txt8 = txt8;
    }

    public String getTxt8() {
        return txt8;
    }

    public void setTxt9(String txt9) {
        this.txt9 = txt9;
    }

    public String getTxt9() {
        return txt9;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLat() {
        return lat;
    }

    public void setLong(String lng) {
        this.lng = lng;
    }

    public String getLong() {
        return lng;
    }

    public void setPriorityLevel2(String pLevel) {
        this.pLevel = pLevel;
    }

    public String getPriorityLevel2() {
        return pLevel;
    }
    public void setAsset_class_id(String asset_class_id){ this.asset_class_id = asset_class_id; }
    public String getAsset_class_id() {return asset_class_id; }
    public String getAsset_class_code() {
        return asset_class_code;
    }
    public void setAsset_class_code(String asset_class_code) {
        this.asset_class_code = asset_class_code;
    }
    public String getAsset_class_name() {
        return asset_class_name;
    }
    public void setAsset_class_name(String asset_class_name) {
        this.asset_class_name = asset_class_name;
    }

}
