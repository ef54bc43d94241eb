// Stand-in for the elements plugin's ISolutions: marks the root of the Solutions panel.
package com.obriro.elements.service.view;

public interface ISolutions extends ElementNode {
}
