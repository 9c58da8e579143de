/*
 * Holds one answer row of an inspection question as ten String fields, filled once by the
 * constructor. The class has no getters, setters or other methods, so the fields are only
 * reachable from code in the same package.
 */
package com.quaremex.v1306.db;

/**
 * One answer (response option) of an inspection question. It links to its question through
 * _survey_question_id. All fields are Strings.
 */
public class InspectionAnswerMaster {

    /**
     * Sort order, list value and default value are all kept as text, so ordering by
     * _answer_sort_order compares strings unless the caller converts it.
     */
    String _member_id;
    String _survey_answer_id;
    String _survey_answer_name;
    String _survey_question_id;
    String _list_value;
    String _survey_answer_response_style;
    String _answer_sort_order;
    String _condition_code;
    String _internal_text_field;
    String _default_value;

    // constructor
    public InspectionAnswerMaster(String member_ID, String survey_answer_id, String survey_answer_name, String survey_question_id, String list_value, String survey_answer_response_style, String answer_sort_order, String condition_code, String internal_text_field, String default_value){
        // Every parameter is a String, so two swapped arguments still compile; callers must pass
        // values in the declared order.
        this._member_id = member_ID;
        this._survey_answer_id = survey_answer_id;
        this._survey_answer_name = survey_answer_name;
        this._survey_question_id = survey_question_id;
        this._list_value = list_value;
        this._survey_answer_response_style = survey_answer_response_style;
        this._answer_sort_order = answer_sort_order;
        this._condition_code = condition_code;
        this._internal_text_field = internal_text_field;
        this._default_value = default_value;
    }
}
