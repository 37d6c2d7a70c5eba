/*
 * Adds a question string and its list of answer strings to BaseResponse.
 */
package com.garnelor.kumpooldriverapp.model;

import java.util.List;

public class DriverIdleQuestionAndReasonResponse extends BaseResponse {
    public String Question;
    public List<String> AnswerList;
}
