// Stand-in for the Firebase Realtime Database's IgnoreExtraProperties: marks a class whose public
// fields are read from stored records; keys of a record that the class has no field for are ignored.
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
