// Stand-in for the elements plugin's HandleElement: an extra control shown after a node's title.
package com.obriro.elements.ui;

public interface HandleElement {
}
