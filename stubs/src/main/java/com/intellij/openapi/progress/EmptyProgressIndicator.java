// Stand-in for the IntelliJ Platform's EmptyProgressIndicator: an indicator shown nowhere.
package com.intellij.openapi.progress;

import com.intellij.openapi.progress.util.AbstractProgressIndicatorExBase;

public class EmptyProgressIndicator extends AbstractProgressIndicatorExBase {
}
