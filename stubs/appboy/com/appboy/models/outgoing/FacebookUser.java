// Stand-in for the Appboy (Braze) SDK (com.appboy.models.outgoing.FacebookUser), which no
// registry here serves. The Facebook profile fields set on a user.
package com.appboy.models.outgoing;

import com.appboy.enums.Gender;

import java.util.Collection;

/**
 * This stub only stores its fields, whereas Braze's FacebookUser also turns them into JSON for the
 * user profile it sends.
 */
public class FacebookUser {
    private final String facebookId;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String bio;
    private final String cityName;
    private final Gender gender;
    private final Integer numberOfFriends;
    private final Collection<String> likes;
    private final String birthday;

    public FacebookUser(String facebookId, String firstName, String lastName, String email, String bio,
                        String cityName, Gender gender, Integer numberOfFriends, Collection<String> likes,
                        String birthday) {
        this.facebookId = facebookId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.bio = bio;
        this.cityName = cityName;
        this.gender = gender;
        this.numberOfFriends = numberOfFriends;
        this.likes = likes;
        this.birthday = birthday;
    }
}
