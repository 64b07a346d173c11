/*
 * Stand-in for the Facebook Android SDK 4.x: GameRequestContent and its Builder.
 */
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Carries the builder's message, title, data and recipients; recipients start as an empty list,
 * and setTo splits comma-separated ids into a fixed-size list, ignoring null.
 */
public final class GameRequestContent {
    private final String message;
    private final String title;
    private final String data;
    private final List<String> recipients;

    private GameRequestContent(Builder builder) {
        this.message = builder.message;
        this.title = builder.title;
        this.data = builder.data;
        this.recipients = builder.recipients;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getData() {
        return data;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public static final class Builder {
        private String message;
        private String title;
        private String data;
        private List<String> recipients = new ArrayList<String>();

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setData(String data) {
            this.data = data;
            return this;
        }

        /** One id or several separated by commas. */
        public Builder setTo(String to) {
            if (to != null) this.recipients = Arrays.asList(to.split(","));
            return this;
        }

        public Builder setRecipients(List<String> recipients) {
            this.recipients = recipients;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
