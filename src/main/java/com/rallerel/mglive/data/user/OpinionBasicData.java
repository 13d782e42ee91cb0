/*
 * Three levels of beans for the feedback screen: this frame, its list of categories, and each
 * category's list of questions. The nested classes are static, so each can be created on its own
 * without an outer instance.
 */
package com.rallerel.mglive.data.user;

import java.util.List;

/**
 * The feedback screen's frame: the staff member who answers (resperName, resperAvatar), the
 * greeting (content), and the hot questions (h5Tips over h5QuesCategory, each a category with its
 * questions and their links).
 */
public class OpinionBasicData {
    private String resperName;
    private String resperAvatar;
    private String content;
    private String h5Tips;
    /**
     * Null until set. An empty list and a missing one are different values, and nothing here turns
     * one into the other.
     */
    private List<OpinionCategry> h5QuesCategory;

    public String getResperName() {
        return resperName;
    }

    public void setResperName(String resperName) {
        this.resperName = resperName;
    }

    public String getResperAvatar() {
        return resperAvatar;
    }

    public void setResperAvatar(String resperAvatar) {
        this.resperAvatar = resperAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getH5Tips() {
        return h5Tips;
    }

    public void setH5Tips(String h5Tips) {
        this.h5Tips = h5Tips;
    }

    public List<OpinionCategry> getH5QuesCategory() {
        return h5QuesCategory;
    }

    public void setH5QuesCategory(List<OpinionCategry> h5QuesCategory) {
        this.h5QuesCategory = h5QuesCategory;
    }

    /**
     * One category: its name and the questions under it, in the order of the list it is given.
     */
    public static class OpinionCategry {
        private String categoryName;
        /**
         * The setter keeps the given list as it is, without a copy.
         */
        private List<Opinion> questions;

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public List<Opinion> getQuestions() {
            return questions;
        }

        public void setQuestions(List<Opinion> questions) {
            this.questions = questions;
        }

        /**
         * One hot question: its title and the text kept in links.
         */
        public static class Opinion {
            private String questionTitle;
            /**
             * A single String, even though the name is plural; nothing here splits it.
             */
            private String links;

            public String getQuestionTitle() {
                return questionTitle;
            }

            public void setQuestionTitle(String questionTitle) {
                this.questionTitle = questionTitle;
            }

            public String getLinks() {
                return links;
            }

            public void setLinks(String links) {
                this.links = links;
            }
        }
    }
}
