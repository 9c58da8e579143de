/*
 * Holds one dashboard row as strings. Seven constructors take 15 to 22 arguments. Each shorter one
 * fills the slots it lacks with "" and hands off to the 22-argument one, which alone assigns the
 * fields; the getters return them unchanged. Because the forms are matched by argument count, the
 * same position can mean different fields: the 16th argument is longitude in the 16- and
 * 17-argument forms but latitude from 18 arguments on.
 */
package com.quaremex.v1306.v11.dashboard;

/**
 * One row of the work dashboards. The constructors are positional: the first 15 arguments are
 * shared, and what follows depends on the form. Fields a form does not set are "", never null,
 * because the list filters call toUpperCase on them. The int (the row's index) is not kept.
 */
public class RowItemGeneral {

    private String title;
    private String moduleCode;
    private String serviceTypeCode;
    private String txt1;
    private String txt2;
    private String txt3;
    private String txt4;
    private String txt5;
    private String txt6;
    private String txt7;
    private String txt8;
    private String priority;
    private String rec_status;
    private String status;
    private String latitude;
    private String longitude;
    private String recID;
    private String request_date;
    private String due_date;
    private String wo_type;
    private String planner_notes;
    private String assetType = "";

    /**
     * Takes 15 arguments; every later field is "".
     */
    public RowItemGeneral(String title, String moduleCode, String serviceTypeCode, int index, String txt1,
                          String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8,
                          String priority, String rec_status, String status) {
        this(title, moduleCode, serviceTypeCode, index, txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, priority,
                rec_status, status, "", "", "", "", "", "", "");
    }

    /**
     * Longitude comes last here (callers put latitude in txt3).
     */
    public RowItemGeneral(String title, String moduleCode, String serviceTypeCode, int index, String txt1,
                          String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8,
                          String priority, String rec_status, String status, String longitude) {
        // Example: a 16th argument "-97.1" lands in longitude, while latitude, recID, the dates,
        // wo_type and planner_notes stay "".
        this(title, moduleCode, serviceTypeCode, index, txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, priority,
                rec_status, status, "", longitude, "", "", "", "", "");
    }

    public RowItemGeneral(String title, String moduleCode, String serviceTypeCode, int index, String txt1,
                          String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8,
                          String priority, String rec_status, String status, String longitude, String planner_notes) {
        // The 17th argument is planner_notes here, skipping recID through wo_type, which stay "".
        this(title, moduleCode, serviceTypeCode, index, txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, priority,
                rec_status, status, "", longitude, "", "", "", "", planner_notes);
    }

    public RowItemGeneral(String title, String moduleCode, String serviceTypeCode, int index, String txt1,
                          String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8,
                          String priority, String rec_status, String status, String latitude, String longitude,
                          String recID) {
        // From this form on, latitude, longitude and recID are taken in that order.
        this(title, moduleCode, serviceTypeCode, index, txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, priority,
                rec_status, status, latitude, longitude, recID, "", "", "", "");
    }

    public RowItemGeneral(String title, String moduleCode, String serviceTypeCode, int index, String txt1,
                          String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8,
                          String priority, String rec_status, String status, String latitude, String longitude,
                          String recID, String request_date, String due_date) {
        this(title, moduleCode, serviceTypeCode, index, txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, priority,
                rec_status, status, latitude, longitude, recID, request_date, due_date, "", "");
    }

    public RowItemGeneral(String title, String moduleCode, String serviceTypeCode, int index, String txt1,
                          String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8,
                          String priority, String rec_status, String status, String latitude, String longitude,
                          String recID, String request_date, String due_date, String wo_type) {
        this(title, moduleCode, serviceTypeCode, index, txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, priority,
                rec_status, status, latitude, longitude, recID, request_date, due_date, wo_type, "");
    }

    public RowItemGeneral(String title, String moduleCode, String serviceTypeCode, int index, String txt1,
                          String txt2, String txt3, String txt4, String txt5, String txt6, String txt7, String txt8,
                          String priority, String rec_status, String status, String latitude, String longitude,
                          String recID, String request_date, String due_date, String wo_type, String planner_notes) {
        // Arguments are stored as passed, so a null given by a caller stays null; only the omitted
        // slots get "".
        this.title = title;
        this.moduleCode = moduleCode;
        this.serviceTypeCode = serviceTypeCode;
        // txt1 to txt8 are always arguments 5 to 12.
        this.txt1 = txt1;
        this.txt2 = txt2;
        this.txt3 = txt3;
        this.txt4 = txt4;
        this.txt5 = txt5;
        this.txt6 = txt6;
        this.txt7 = txt7;
        this.txt8 = txt8;
        this.priority = priority;
        this.rec_status = rec_status;
        // priority, rec_status and status are arguments 13 to 15 in every form.
        this.status = status;
        this.latitude = latitude;
        this.longitude = longitude;
        this.recID = recID;
        this.request_date = request_date;
        this.due_date = due_date;
        this.wo_type = wo_type;
        this.planner_notes = planner_notes;
    }

    public String getTitle() {
        return title;
    }

    public String getModuleCode() {
        return moduleCode;
    }

    public String getServiceTypeCode() {
        return serviceTypeCode;
    }

    public String getTxt1() {
        return txt1;
    }

    public String getTxt2() {
        return txt2;
    }

    public String getTxt3() {
        return txt3;
    }

    public String getTxt4() {
        return txt4;
    }

    public String getTxt5() {
        return txt5;
    }

    public String getTxt6() {
        return txt6;
    }

    public String getTxt7() {
        return txt7;
    }

    public String getTxt8() {
        return txt8;
    }

    public String getPriority() {
        return priority;
    }

    public String getRec_status() {
        return rec_status;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Non-empty only for forms of 18 or more arguments.
     */
    public String getLatitude() {
        return latitude;
    }

    /**
     * Set by every form of 16 or more arguments; "" for the 15-argument one.
     */
    public String getLongitude() {
        return longitude;
    }

    /**
     * Set only by forms of 18 or more arguments.
     */
    public String getRecID() {
        return recID;
    }

    /**
     * Both dates come only from forms of 20 or more arguments.
     */
    public String getRequest_date() {
        return request_date;
    }

    public String getDue_date() {
        return due_date;
    }

    /**
     * Set only by the 21- and 22-argument forms.
     */
    public String getWo_type() {
        return wo_type;
    }

    /**
     * Set by the 17- and 22-argument forms only; the 18- to 21-argument forms pass "".
     */
    public String getPlanner_notes() {
        return planner_notes;
    }

    /**
     * No constructor form carries an asset type, so this is always "".
     */
    public String getAssetType() {
        return assetType;
    }
}
