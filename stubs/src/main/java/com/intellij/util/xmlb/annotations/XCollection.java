// Stand-in for the IntelliJ Platform's xmlb annotation @XCollection (see XmlSerializer).
package com.intellij.util.xmlb.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface XCollection {
    String elementName() default "";

    String valueAttributeName() default "value";

    Style style() default Style.v1;

    Class<?>[] elementTypes() default {};

    enum Style { v1, v2 }
}
