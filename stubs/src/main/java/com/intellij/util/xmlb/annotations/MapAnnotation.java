// Stand-in for the IntelliJ Platform's xmlb annotation @MapAnnotation (see XmlSerializer).
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MapAnnotation {
    boolean surroundWithTag() default true;

    String entryTagName() default "entry";

    String keyAttributeName() default "key";

    String valueAttributeName() default "value";
}
