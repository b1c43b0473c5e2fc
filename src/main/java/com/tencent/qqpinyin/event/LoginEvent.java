/*
 * An immutable event built in one of two ways. The one-argument constructor records a sign-in or
 * sign-out and sets every change flag to false. The five-argument constructor records a profile
 * edit and always sets login to false. Receivers can tell the two apart with isUserInfoChanged,
 * but a profile event with no flag set looks the same as a sign-out.
 */
package com.tencent.qqpinyin.event;

/**
 * Posted on the event bus when the user signs in or out, or when the profile changes; in the
 * latter case it tells which fields changed.
 */
public class LoginEvent {
    private final boolean login;
    private final boolean nameChanged;
    private final boolean signatureChanged;
    private final boolean birthdayChanged;
    private final boolean genderChanged;
    private final boolean portraitChanged;

    public LoginEvent(boolean login) {
        this.login = login;
        this.nameChanged = false;
        this.signatureChanged = false;
        this.birthdayChanged = false;
        this.genderChanged = false;
        this.portraitChanged = false;
    }

    public LoginEvent(boolean nameChanged, boolean signatureChanged, boolean birthdayChanged,
                      boolean genderChanged, boolean portraitChanged) {
        // Because login is fixed to false here, isLogin cannot tell a profile event from a
        // sign-out.
        this.login = false;
        this.nameChanged = nameChanged;
        this.signatureChanged = signatureChanged;
        this.birthdayChanged = birthdayChanged;
        this.genderChanged = genderChanged;
        this.portraitChanged = portraitChanged;
    }

    public boolean isLogin() {
        return login;
    }

    /** Any profile field changed. */
    public boolean isUserInfoChanged() {
        // This is false for every event built with the one-argument constructor.
        return nameChanged || signatureChanged || birthdayChanged || genderChanged || portraitChanged;
    }

    public boolean isNameChanged() {
        return nameChanged;
    }

    public boolean isSignatureChanged() {
        return signatureChanged;
    }

    public boolean isBirthdayChanged() {
        return birthdayChanged;
    }

    public boolean isGenderChanged() {
        return genderChanged;
    }

    public boolean isPortraitChanged() {
        return portraitChanged;
    }
}
