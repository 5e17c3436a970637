// Stand-in for the cloud database's model marker: marks a class whose public fields are read
// from stored records; keys of a record that the class has no field for are ignored.
package datastore;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface StoredModel {
}
