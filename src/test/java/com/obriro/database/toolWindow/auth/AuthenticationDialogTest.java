package com.obriro.database.toolWindow.auth;

import com.obriro.database.datasource.BasicConnectionConfig;
import com.obriro.database.datasource.GigaJdbcDataSource;
import com.obriro.database.toolWindow.SavePasswordStrategy;
import com.obriro.database.toolWindow.cred.DatabaseCredentialManager;
import com.obriro.database.toolWindow.driver.DatabaseDriverManager;
import com.intellij.database.DatabaseDynamicBundle;
import com.intellij.database.Dbms;
import com.intellij.idea.Main;
import com.intellij.ui.UiInterceptors;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Connecting a data source whose password is not saved: the authentication dialog asks for it, refuses an empty
 * password, and the answer is kept in the credential store when "always" is chosen.
 */
class AuthenticationDialogTest {
  @TempDir
  Path dir;

  @AfterEach
  void close() {
    Main.closeApplication();
  }

  static <T extends Component> List<T> all(Component c, Class<T> type, List<T> into) {
    if (type.isInstance(c)) into.add(type.cast(c));
    if (c instanceof Container container) {
      for (Component child : container.getComponents()) all(child, type, into);
    }
    return into;
  }

  @Test
  void asksForThePasswordAndKeepsIt() throws Exception {
    Main.closeApplication();
    System.setProperty("idea.config.path", dir.toString());
    String url = "jdbc:h2:mem:auth;DB_CLOSE_DELAY=-1";
    try (Connection owner = DriverManager.getConnection(url, "sa", "pw")) {
      String h2Jar = Path.of(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
      GigaJdbcDataSource dataSource = new GigaJdbcDataSource();
      dataSource.setName("H2 auth");
      dataSource.setDbType(Dbms.H2);
      BasicConnectionConfig config = (BasicConnectionConfig) dataSource.getConnectionConfig();
      config.setUrl(url);
      config.setDriver(DatabaseDriverManager.getInstance().findDriver(null, List.of(h2Jar), "org.h2.Driver", "H2", false));

      AtomicBoolean refusedEmpty = new AtomicBoolean();
      UiInterceptors.register(new UiInterceptors.UiInterceptor<>(AuthenticationDialog.class, dialog -> {
        assertEquals(DatabaseDynamicBundle.INSTANCE.getMessage("database.datasource.authentication.header"), dialog.getTitle());
        JTextField user = all(dialog.getContentPanel(), JTextField.class, new ArrayList<>()).getFirst();
        JPasswordField password = all(dialog.getContentPanel(), JPasswordField.class, new ArrayList<>()).getFirst();
        JComboBox<?> savePassword = all(dialog.getContentPanel(), JComboBox.class, new ArrayList<>()).get(1);
        user.setText("sa");
        dialog.getOKAction().actionPerformed(null);
        refusedEmpty.set(!dialog.isOK());
        password.setText("pw");
        savePassword.setSelectedIndex(SavePasswordStrategy.ALWAYS.ordinal());
        dialog.getOKAction().actionPerformed(null);
      }));

      Connection connection = dataSource.getConnection().getConnection();
      try (ResultSet rs = connection.createStatement().executeQuery("select 42")) {
        assertTrue(rs.next());
        assertEquals(42, rs.getInt(1));
      }
      assertTrue(refusedEmpty.get());
      assertEquals(SavePasswordStrategy.ALWAYS, dataSource.getSavePasswordStrategy());
      assertEquals("sa", DatabaseCredentialManager.getUser(dataSource.getUniqueId()));
      assertEquals("pw", DatabaseCredentialManager.getPassword(dataSource.getUniqueId()));
      connection.close();
    }
  }
}
