package com.quabedor.utils;

/**
 * The services the spinner offers. toString() is the text shown in the spinner and the share
 * list, which the activity compares with equalsIgnoreCase.
 */
public enum LandingPageEnum {
    FACEBOOK("Facebook"),
    MESSENGER("Messenger"),
    LITE("Facebook Lite"),
    SKYPE("Skype"),
    INSTAGRAM("Instagram"),
    TWITTER("Twitter"),
    GOOGLEPLUS("Google+"),
    LINKEDIN("LinkedIn"),
    PINTEREST("Pinterest"),
    TUMBLR("Tumblr"),
    HANGOUTS("Hangouts");

    private final String text;

    LandingPageEnum(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
