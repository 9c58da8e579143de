/*
 * Holds one survey question as plain string fields, each with a getter and setter.
 * InspectionLocalService fills it from each downloaded question record through the
 * fifteen-argument constructor, passing empty strings for internal_text_field and comment_type,
 * then hands it to DatabaseHandler. The empty constructor leaves every field null.
 */
package com.quaremex.v1306.db;

public class InspectionQuestionMaster {

    String _member_id;
    String _survey_question_id;
    String _survey_question;
    String _survey_question_code;
    String _survey_style;
    String _sort_order;
    String _question_type;
    String _comment_field_label;
    /**
     * Filled with an empty string by the download code, so it holds text only when set later.
     */
    String _internal_text_field;
    String _internal_numeric_field;
    String _require_answer_to_question;
    String _q_email_recepients;
    String _comment_field_enabled;
    String _comment_type;
    /**
     * Holds the survey_id_FK value from the reply; there is no other survey id field in this
     * class.
     */
    String _survey_id_FK;

    // Empty constructor
    public InspectionQuestionMaster(){
    }

    // constructor
    public InspectionQuestionMaster(String member_ID, String survey_question_ID, String survey_code, String survey_question, String survey_style, String sort_order, String question_type, String comment_field_label, String internal_text_field, String internal_numeric_field, String require_answer_to_question, String q_email_recepients, String comment_field_enabled, String comment_type, String _survey_id){
        // Parameter names differ from the fields they fill: survey_code goes to
        // _survey_question_code and _survey_id to _survey_id_FK, so argument position is what
        // matters.
        this._member_id = member_ID;
        this._survey_question_id = survey_question_ID;
        this._survey_question_code = survey_code;
        this._survey_question = survey_question;
        this._survey_style = survey_style;
        this._sort_order = sort_order;
        this._question_type = question_type;
        this._comment_field_label = comment_field_label;
        this._internal_text_field = internal_text_field;
        this._internal_numeric_field = internal_numeric_field;
        this._require_answer_to_question = require_answer_to_question;
        this._q_email_recepients = q_email_recepients;
        this._comment_field_enabled = comment_field_enabled;
        this._comment_type = comment_type;
        this._survey_id_FK = _survey_id;
    }


    public String getMemberID(){
        return this._member_id;
    }

    public void setMemberID(String mem_id){
        this._member_id = mem_id;
    }

    public String getSurveyQuestionID(){
        return this._survey_question_id;
    }

    public void setSurveyQuestionID(String sur_id){
        this._survey_question_id = sur_id;
    }

    /**
     * Reads and writes _survey_question, the question text itself, since the class has no separate
     * name field.
     */
    public String getSurveyQuestionName(){

        return this._survey_question;
    }

    public void setSurveyQuestionName(String sur_name){
        this._survey_question = sur_name;
    }

    public String getSurveyQuestionCode(){
        return this._survey_question_code;
    }

    public void setSurveyQuestionCode(String sur_code){
        this._survey_question_code = sur_code;
    }

    public String getSurveyQuestionStyle(){
        return this._survey_style;
    }

    public void setSurveyQuestionStyle(String surStyle){
        this._survey_style = surStyle;
    }

    /**
     * Sort order and type are stored as the text received, with no parsing or checks.
     */
    public String getSurveyQuestionSortOrder(){
        return this._sort_order;
    }

    public void setSurveyQuestionSortOrder(String sOrder){
        this._sort_order = sOrder;
    }

    public String getSurveyQuestionType(){
        return this._question_type;
    }

    public void setSurveyQuestionType(String qType){
        this._question_type = qType;
    }

    public String get_comment_field_label(){
        return this._comment_field_label;
    }

    public void set_comment_field_label(String commentLbl){
        this._comment_field_label = commentLbl;
    }

    public String get_internal_text_field(){
        return this._internal_text_field;
    }

    public void set_internal_text_field(String inText){
        this._internal_text_field = inText;
    }

    public String get_internal_numeric_field(){
        return this._internal_numeric_field;
    }

    public void set_internal_numeric_field(String inNum){
        this._internal_numeric_field = inNum;
    }

    public String get_require_answer_to_question(){
        return this._require_answer_to_question;
    }

    /**
     * Stores whatever text the reply held for this key without turning it into a flag.
     */
    public void set_require_answer_to_question(String reqAnsID){
        this._require_answer_to_question = reqAnsID;
    }

    public String get_q_email_recepients(){
        return this._q_email_recepients;
    }

    public void set_q_email_recepients(String qEmail){
        this._q_email_recepients = qEmail;
    }

    public String get_comment_field_enabled(){
        return this._comment_field_enabled;
    }

    public void set_comment_field_enabled(String comment_enabled){
        this._comment_field_enabled = comment_enabled;
    }

    public String get_comment_type(){
        return this._comment_type;
    }

    public void set_comment_type(String surCommentType){
        this._comment_type = surCommentType;
    }

    // survey id foreign key
    public String get_survey_id(){
        // Returns _survey_id_FK, the same value the constructor's last argument set.
        return this._survey_id_FK;
    }

    public void set_survey_id(String surID_FK){
        this._survey_id_FK = surID_FK;
    }

}
