// Stand-in for the elements plugin's @ConfigGroup: marks a view node member its settings page shows.
package com.obriro.elements.service.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.TYPE_USE})
public @interface ConfigGroup {
}
