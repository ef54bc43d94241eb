// Stand-in for the elements plugin's IViewPanel: a panel of its views.
package com.obriro.elements.service.view;

public interface IViewPanel {
}
