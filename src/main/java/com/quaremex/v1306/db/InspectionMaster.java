/*
 * Holds one inspection definition as plain string fields, each with a getter and setter and no
 * validation. InspectionLocalService builds it through the fifteen-argument constructor from each
 * downloaded record, then hands it to DatabaseHandler. The shorter constructors leave every field
 * they don't take as null, so code reading an object built that way must expect nulls.
 */
package com.quaremex.v1306.db;

public class InspectionMaster {

    /**
     * Set from the logged-in member's preferences by the download code, not from the server reply.
     */
    String _member_id;
    String _survey_id;
    String _survey_code;
    String _survey_name;
    String _dept_id;
    String _intro_text;
    String _survey_header;
    String _survey_footer;
    /**
     * The download code always passes an empty string here, so this holds a value only when a
     * caller sets it.
     */
    String _thank_you;
    String _survey_style;
    String _survey_template;
    String _task_id;
    String _asset_class_id;
    String _skip_asset_edit_flag;
    /**
     * Kept as text; the download code passes an empty string for it.
     */
    String _sort_order;

    // Empty constructor
    public InspectionMaster(){
    }

    // constructor
    public InspectionMaster(String member_id, String survey_id,
                        String survey_name){
        // Only member, survey id and name are set; every other field stays null.
        this._member_id = member_id;
        this._survey_id = survey_id;
        this._survey_name = survey_name;
    }

    // constructor
    public InspectionMaster(String member_id, String survey_id,
                            String survey_code, String survey_name, String dept_id, String intro_text,
                            String survey_header, String survey_footer, String thank_you, String survey_style,
                            String survey_template, String task_id, String asset_class_id, String skip_asset_edit_flag, String sort_order){
        // Arguments are assigned in field order, so callers must pass them in exactly this
        // sequence because every one is a String and the compiler can't catch a swap.
        this._member_id = member_id;
        this._survey_id = survey_id;
        this._survey_code = survey_code;
        this._survey_name = survey_name;
        this._dept_id = dept_id;
        this._intro_text = intro_text;
        this._survey_header = survey_header;
        this._survey_footer = survey_footer;
        this._thank_you = thank_you;
        this._survey_style = survey_style;
        this._survey_template = survey_template;
        this._task_id = task_id;
        this._asset_class_id = asset_class_id;
        this._skip_asset_edit_flag = skip_asset_edit_flag;
        this._sort_order = sort_order;
    }

    // constructor without survey id
    public InspectionMaster(String member_id, String survey_code, String survey_name, String dept_id, String intro_text,
                            String survey_header, String survey_footer, String thank_you, String survey_style,
                            String survey_template, String task_id, String asset_class_id, String skip_asset_edit_flag, String sort_order){
        // Same as the full constructor without survey_id, which stays null until set_survey_id is
        // called.
        this._member_id = member_id;
        this._survey_code = survey_code;
        this._survey_name = survey_name;
        this._dept_id = dept_id;
        this._intro_text = intro_text;
        this._survey_header = survey_header;
        this._survey_footer = survey_footer;
        this._thank_you = thank_you;
        this._survey_style = survey_style;
        this._survey_template = survey_template;
        this._task_id = task_id;
        this._asset_class_id = asset_class_id;
        this._skip_asset_edit_flag = skip_asset_edit_flag;
        this._sort_order = sort_order;
    }

    /**
     * Each getter returns the stored reference and each setter replaces it, with no checks, so
     * null or empty values pass through unchanged.
     */
    public String get_member_id(){
        return this._member_id;
    }

    public void set_member_id(String mem_id){
        this._member_id = mem_id;
    }

    public String get_survey_id(){
        return this._survey_id;
    }

    public void set_survey_id(String sur_id){
        this._survey_id = sur_id;
    }

    public String get_survey_code(){

        return this._survey_code;
    }

    public void set_survey_code(String sur_code){
        this._survey_code = sur_code;
    }

    public String get_survey_name(){

        return this._survey_name;
    }

    public void set_survey_name(String sur_name){

        this._survey_name = sur_name;
    }

    public String get_dept_id(){

        return this._dept_id;
    }

    public void set_dept_id(String dept_id){
        this._dept_id = dept_id;
    }

    public String get_intro_text(){

        return this._intro_text;
    }

    public void set_intro_text(String int_text){
        this._intro_text = int_text;
    }

    public String get_survey_header(){

        return this._survey_header;
    }

    public void set_survey_header(String sur_header){
        this._survey_header = sur_header;
    }

    public String get_survey_footer(){

        return this._survey_footer;
    }

    public void set_survey_footer(String sur_footer){
        this._survey_footer = sur_footer;
    }

    public String get_thank_you(){

        return this._thank_you;
    }

    public void set_thank_you(String sur_ty){
        this._thank_you = sur_ty;
    }

    public String get_survey_style(){

        return this._survey_style;
    }

    public void set_survey_style(String sur_style){
        this._survey_style = sur_style;
    }

    public String get_survey_template(){

        return this._survey_template;
    }

    public void set_survey_template(String sur_template){
        this._survey_template = sur_template;
    }

    public String get_task_id(){

        return this._task_id;
    }

    public void set_task_id(String task_id){
        this._task_id = task_id;
    }

    public String get_asset_class_id(){

        return this._asset_class_id;
    }

    public void set_asset_class_id(String a_class_id){
        this._asset_class_id = a_class_id;
    }

    public String get_skip_asset_edit_flag(){

        return this._skip_asset_edit_flag;
    }

    public void set_skip_asset_edit_flag(String skip_asset_edit_flag){
        this._skip_asset_edit_flag = skip_asset_edit_flag;
    }

    public String get_sort_order(){

        return this._sort_order;
    }

    public void set_sort_order(String s_order){
        this._sort_order = s_order;
    }


}
