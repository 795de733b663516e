/*
 * Checks, through java.beans.Introspector, what a GUI builder would see of FTPSession: the bean's
 * display name, the labels of eight properties, the labels of two methods and one parameter, and
 * icons in four kinds of the expected sizes. Methods are looked up by name and parameter count
 * together, because FTPSession has overloads such as logon with 0, 2 and 3 arguments.
 */
package com.ibm.webrunner.net.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.junit.Test;

import com.ibm.webrunner.net.FTPSession;

public class FTPSessionBeanInfoTest {

    /**
     * Returns the first descriptor whose name and parameter count both match, or null when none
     * does. A null result makes the later getDisplayName call throw, which fails the test.
     */
    private static MethodDescriptor method(BeanInfo info, String name, int parameters) {
        for (MethodDescriptor descriptor : info.getMethodDescriptors())
            if (descriptor.getName().equals(name)
                && descriptor.getMethod().getParameterCount() == parameters)
                return descriptor;
        return null;
    }

    @Test
    public void builderSeesBundleLabelsAndIcons() throws Exception {
        BeanInfo info = Introspector.getBeanInfo(FTPSession.class);
        assertEquals("FTP Client", info.getBeanDescriptor().getDisplayName());

        // The map is keyed by programmatic property name. A property the introspector does not
        // report yields null, so its assertEquals fails.
        Map<String, String> labels = new HashMap<>();
        for (PropertyDescriptor property : info.getPropertyDescriptors())
            labels.put(property.getName(), property.getDisplayName());
        assertEquals("Server", labels.get("server"));
        assertEquals("User", labels.get("user"));
        assertEquals("Password", labels.get("password"));
        assertEquals("Account", labels.get("account"));
        assertEquals("Sustained session", labels.get("sustainedSession"));
        assertEquals("Transfer type", labels.get("type"));
        assertEquals("Remote file name", labels.get("remoteFilename"));
        assertEquals("Local file name", labels.get("localFilename"));

        assertEquals("Log on", method(info, "logon", 0).getDisplayName());
        MethodDescriptor site = method(info, "sendSiteCommand", 1);
        assertEquals("Send SITE command", site.getDisplayName());
        assertEquals("cmd", site.getParameterDescriptors()[0].getName());
        assertEquals("Command", site.getParameterDescriptors()[0].getDisplayName());

        // Each pair holds a BeanInfo icon kind and its expected side length in pixels, for example
        // ICON_MONO_32x32 with 32.
        int[][] icons = { { BeanInfo.ICON_COLOR_16x16, 16 }, { BeanInfo.ICON_COLOR_32x32, 32 },
                          { BeanInfo.ICON_MONO_16x16, 16 }, { BeanInfo.ICON_MONO_32x32, 32 } };
        for (int[] icon : icons) {
            Image image = info.getIcon(icon[0]);
            assertNotNull(image);
            // The image is wrapped in ImageIcon so it is fully loaded before its width and height
            // are read.
            assertEquals(icon[1], new ImageIcon(image).getIconWidth());
            assertEquals(icon[1], new ImageIcon(image).getIconHeight());
        }
    }
}
