// Stand-in for the elements plugin's @BooleanConfig: a switch its settings page shows.
package com.obriro.elements.service.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface BooleanConfig {
}
