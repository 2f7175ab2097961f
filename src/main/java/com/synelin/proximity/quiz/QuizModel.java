/*
 * Serializable holder of one quiz question and its answer items, so it can travel as an intent
 * extra. create takes the title and answers of the first BaseItem in a list. When the list is
 * null, empty, or starts with null, it returns one shared empty instance with a blank question and
 * no answers.
 */
package com.synelin.proximity.quiz;

import com.synelin.proximity.models.BaseItem;
import com.synelin.proximity.models.object.ObjectAnswersItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuizModel implements Serializable {
    private static final long serialVersionUID = 1015;

    private static QuizModel NULL_ITEM = new QuizModel();

    private List<ObjectAnswersItem> items;
    private String question;

    private QuizModel() {
        question = "";
        items = new ArrayList<>();
    }

    private QuizModel(String _question, List<ObjectAnswersItem> _items) {
        question = _question;
        // The answers are copied into a new list, so later changes to the caller's list do not
        // reach the model.
        items = new ArrayList<>(_items);
    }

    public static QuizModel create(List<BaseItem> data) {
        if(data == null) {
            return NULL_ITEM;
        }

        if(data.isEmpty()) {
            return NULL_ITEM;
        }

        BaseItem item = data.get(0);
        if(item == null) {
            return NULL_ITEM;
        }

        return new QuizModel(item.title, item.answer);
    }

    public String getQuestion() {
        return question;
    }

    public List<ObjectAnswersItem> getItems() {
        return items;
    }
}
