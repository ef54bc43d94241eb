// Stand-in for the IntelliJ Platform's xmlb annotation @XMap (see XmlSerializer).
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XMap {
    String entryTagName() default "entry";

    String keyAttributeName() default "key";

    String valueAttributeName() default "value";
}
