// Stand-in for the elements plugin's ExplorerPosition: where an explorer element is shown in an Explorer tab.
package com.obriro.elements.service.explorer;

public enum ExplorerPosition { TOOL, BOTTOM }
