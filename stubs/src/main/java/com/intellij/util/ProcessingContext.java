// Stand-in for the IntelliJ Platform's ProcessingContext: data shared by the steps of one completion run.
package com.intellij.util;

public class ProcessingContext {
}
