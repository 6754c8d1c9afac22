/*
 * Stand-in for the Facebook SDK's profile of the signed-in user, current together with its
 * access token.
 */
package com.facebook;

public class Profile {

    private static Profile sCurrentProfile;

    private final String mId;
    private final String mName;

    public Profile(String id, String name) {
        mId = id;
        mName = name;
    }

    public static Profile getCurrentProfile() {
        return sCurrentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrentProfile = profile;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
