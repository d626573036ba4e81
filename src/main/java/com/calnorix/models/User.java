/*
 * User model built from a user-creation response: each field that is non-null in the response is
 * copied onto a fresh base object, and each null field keeps the base default.
 */
package com.calnorix.models;

import com.calnorix.communication.generated.model.UserBase;
import com.calnorix.communication.generated.model.UserCreateResponse;

public class User extends UserBase {

    public User(UserCreateResponse user) {

        super();

        if (user.getBirthyear() != null)
            setBirthyear(user.getBirthyear());

        if (user.getCountry() != null)
            setCountry(user.getCountry());

        if (user.getCreated() != null)
            setCreated(user.getCreated());

        if (user.getEmail() != null)
            setEmail(user.getEmail());

        if (user.getGender() != null)
            setGender(GenderEnum.fromKey( user.getGender().getKey()));

        if (user.getLocation() != null)
            setLocation(user.getLocation());

        if (user.getLinks() != null)
            setLinks(user.getLinks());

        if (user.getRegistered() != null)
            setRegistered(user.getRegistered());

        if (user.getUuid() != null)
            setUuid(user.getUuid());

        if (user.getZipcode() != null)
            setZipcode(user.getZipcode());
    }
}
