// Stand-in for the IntelliJ Platform's UiDataProvider: a component that offers data to actions.
package com.intellij.openapi.actionSystem;

public interface UiDataProvider {
    void uiDataSnapshot(DataSink sink);

    /** Wraps the component into a panel that offers the provider's data to the component's children. */
    static javax.swing.JComponent wrapComponent(javax.swing.JComponent component, UiDataProvider provider) {
        class Wrapper extends javax.swing.JPanel implements UiDataProvider {
            Wrapper() {
                super(new java.awt.BorderLayout());
                add(component, java.awt.BorderLayout.CENTER);
            }

            public void uiDataSnapshot(DataSink sink) {
                provider.uiDataSnapshot(sink);
            }
        }
        return new Wrapper();
    }
}
