/*
 * Describes FTPSession to JavaBeans builder tools: icons, a display name, editable properties and
 * callable methods, labeled with strings from the FTPSessionBeanInfoBundle resource bundle. The
 * bundle is loaded lazily into a static field by whichever of getBeanDescriptor,
 * getPropertyDescriptors or getMethodDescriptors runs first, and is then shared by the static
 * helpers. When a descriptor list cannot be built, the SimpleBeanInfo default of null is
 * returned, which leaves the builder to introspect the class itself.
 */
package com.ibm.webrunner.net;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class FTPSessionBeanInfo extends SimpleBeanInfo {

    // Bean descriptor information and bundle
    private static ResourceBundle bundle = null;

    /**
     * This method returns an image object that can be used to
     * represent the bean in toolboxes, toolbars, etc.   Icon images
     * will typically be GIFs, but may in future include other formats.
     *
     * Beans aren't required to provide icons and may return null from
     * this method.
     *
     * There are four possible flavors of icons (16x16 color,
     * 32x32 color, 16x16 mono, 32x32 mono).  If a bean choses to only
     * support a single icon we recommend supporting 16x16 color.
     *
     * We recommend that icons have a "transparent" background
     * so they can be rendered onto an existing background. 
     */
    
    public Image getIcon(int iconKind) {
        // loadImage resolves each path as a resource relative to this class and gives null if the
        // image cannot be loaded; unknown icon kinds also give null.
        switch (iconKind) {
        case BeanInfo.ICON_COLOR_16x16 : return loadImage("images/FTPbeanColor16.gif");         
        case BeanInfo.ICON_COLOR_32x32 : return loadImage("images/FTPbeanColor32.gif");         
        case BeanInfo.ICON_MONO_16x16 : return loadImage("images/FTPbeanMono16.gif");              
        case BeanInfo.ICON_MONO_32x32 : return loadImage("images/FTPbeanMono32.gif");                
        default        : return null;
        }
    }

    protected static String getString(ResourceBundle bundle, String key) {
        // The key is looked up in the static bundle and is its own fallback, e.g. a missing
        // "user_dn" yields "user_dn".
        return getString(key, key);
    }

    /**
     * Returns defaultValue both when no bundle is loaded and when the key is missing, so callers
     * never see MissingResourceException.
     */
    protected static String getString(String key, String defaultValue) {
        if (bundle != null) {
          try {
            return bundle.getString(key);
          } catch (MissingResourceException e) {
            // do nothing
          }
        }
        return defaultValue;
    }

    public BeanDescriptor getBeanDescriptor() {
			
		
        BeanDescriptor beanDescriptor = new BeanDescriptor(FTPSession.class);
        
        // Loads the bundle for the default locale on first need; failure leaves it null, and only
        // then is the fixed "FTP Session" name used.
        if (bundle == null) {
          try {
            bundle = ResourceBundle.getBundle("FTPSessionBeanInfoBundle", Locale.getDefault());
          } catch (MissingResourceException e) {
            // do nothing
          }
        }
        if( bundle != null )
            beanDescriptor.setDisplayName(bundle.getString("displayName"));
        else
            beanDescriptor.setDisplayName("FTP Session");

        return beanDescriptor;
    }
    
    public static PropertyDescriptor property(String name, String dname, String sdesc) throws IntrospectionException {
    
       // PropertyDescriptor finds the getter and setter by JavaBeans naming, e.g.
       // "sustainedSession" maps to isSustainedSession and setSustainedSession, and throws
       // IntrospectionException unless both are found.
       PropertyDescriptor prop = new PropertyDescriptor(name,FTPSession.class);
           
       prop.setDisplayName(dname);
       prop.setShortDescription(sdesc);
       return prop;
    
    }
    public PropertyDescriptor[] getPropertyDescriptors() {
        
        if (bundle == null) {
          try {
            bundle = ResourceBundle.getBundle("FTPSessionBeanInfoBundle", Locale.getDefault());
          } catch (MissingResourceException e) {
            // Without the bundle there are no labels, so null is returned and the builder
            // introspects the class on its own.
            return null;
          }
        }
    
        // NOTE: if you don't specify read and write methods (with 3 parms),
        // the property becomes a read and write property.
        PropertyDescriptor result[];
        try {
      	// Labels use the keys name_dn and name_sd; a missing key throws MissingResourceException,
      	// which the catch below does not handle.
      	result = new PropertyDescriptor[] {
            property("server",	    bundle.getString("server_dn"),		bundle.getString("server_sd")),
            property("user",		    bundle.getString("user_dn"),		    bundle.getString("user_sd")),
            property("password",	    bundle.getString("password_dn"),	    bundle.getString("password_sd")),
            property("account",		    bundle.getString("account_dn"),		bundle.getString("account_sd")),
            property("sustainedSession",    bundle.getString("sustainedSession_dn"),  bundle.getString("sustainedSession_sd")),
            property("type",		    bundle.getString("type_dn"),		bundle.getString("type_sd")),
            property("remoteFilename" ,	    bundle.getString("remoteFilename_dn"),	bundle.getString("remoteFilename_sd")),
            property("localFilename" ,	    bundle.getString("localFilename_dn"),	bundle.getString("localFilename_sd")),
        };
    
            return result;
        }
        catch (IntrospectionException e) {
    	// If any single property fails introspection, the whole list is replaced by the
    	// SimpleBeanInfo default, null.
    	return super.getPropertyDescriptors();
        }
    }
    
    
    public static MethodDescriptor method(String name, String dname, String sdesc, Class parms[],
        ParameterDescriptor parmDescriptors[]) throws NoSuchMethodException, SecurityException {
       
        MethodDescriptor descriptor;
  
  try {
      // getMethod needs the exact parameter types, so an empty array selects the no-argument
      // overload, e.g. logon() rather than logon(String,String).
      Method meth = FTPSession.class.getMethod(name, parms);

  
      // Parameter descriptors, when given, label the method's arguments.
      descriptor = (parmDescriptors != null) ? new MethodDescriptor(meth, parmDescriptors) : new MethodDescriptor(meth);
      
      descriptor.setDisplayName(dname);
      descriptor.setShortDescription(sdesc);
  } catch(NoSuchMethodException nsme) {
     throw(nsme);
  } catch(SecurityException se) {
     throw(se);
  }
       
 
       return descriptor;
 
 } 
      
    public static MethodDescriptor method(String name, String dname, String sdesc, Class parms[]) throws NoSuchMethodException, SecurityException{
        // Supplies null parameter descriptors for methods that need no argument labels.
        return method(name, dname, sdesc, parms, null);
    } 

    public static ParameterDescriptor[] getSendSiteCommandParameterDescriptor() {
      // Reads the static bundle directly, so the bundle must already be loaded;
      // getMethodDescriptors loads it before calling this.
      ParameterDescriptor pdl[] = new ParameterDescriptor[1];
      for (int i = 0; i < pdl.length; i++) pdl[i] = new ParameterDescriptor();
         pdl[0].setName("cmd");
         pdl[0].setDisplayName(bundle.getString("sendSiteCommand_cmd_dn"));
         pdl[0].setShortDescription(bundle.getString("sendSiteCommand_cmd_sd"));
      return pdl;
    }

    public static ParameterDescriptor[] getSendQuoteCommandParameterDescriptor() {
      // Same precondition as the site variant: the static bundle must be loaded before this runs.
      ParameterDescriptor pdl[] = new ParameterDescriptor[1];
      for (int i = 0; i < pdl.length; i++) pdl[i] = new ParameterDescriptor();
         pdl[0].setName("cmd");
         pdl[0].setDisplayName(bundle.getString("sendQuoteCommand_cmd_dn"));
         pdl[0].setShortDescription(bundle.getString("sendQuoteCommand_cmd_sd"));
      return pdl;
    }

    public MethodDescriptor[] getMethodDescriptors() {
        
        if (bundle == null) {
          try {
            bundle = ResourceBundle.getBundle("FTPSessionBeanInfoBundle", Locale.getDefault());
          } catch (MissingResourceException e) {
            // Without the bundle, null is returned and builders fall back to their own
            // introspection.
            return null;
          }
        }
    
        MethodDescriptor result[];
        // Any exception while building the list, such as a missing method or bundle key, makes the
        // SimpleBeanInfo default of null be returned instead.
        try {
      	    // Each entry but the last two names a no-argument overload; sendSiteCommand and
      	    // sendQuoteCommand take one String whose descriptor labels it cmd.
      	    result = new MethodDescriptor[] {
                method(
                   "logon",
                   bundle.getString("logon_dn"),
                   bundle.getString("logon_sd"),
                    new Class[] {}),
                method(
                   "logoff",
                   bundle.getString("logoff_dn"),
                   bundle.getString("logoff_sd"),
                    new Class[] {}),
                method(
                   "retrieveFile",
                   bundle.getString("retrieveFile_dn"),
                   bundle.getString("retrieveFile_sd"),
                    new Class[] {}),
                method(
                   "storeFile",
                   bundle.getString("storeFile_dn"),
                   bundle.getString("storeFile_sd"),
                    new Class[] {}),
                method(
                   "deleteFile",
                   bundle.getString("deleteFile_dn"),
                   bundle.getString("deleteFile_sd"),
                    new Class[] {}),
                method(
                   "renameFile",
                   bundle.getString("renameFile_dn"),
                   bundle.getString("renameFile_sd"),
                    new Class[] {}),
                method(
                   "retrieveDirectory",
                   bundle.getString("retrieveDirectory_dn"),
                   bundle.getString("retrieveDirectory_sd"),
                    new Class[] {}),
                method(
                   "retrieveList",
                   bundle.getString("retrieveList_dn"),
                   bundle.getString("retrieveList_sd"),
                    new Class[] {}),
                method(
                   "changeDirectory",
                   bundle.getString("changeDirectory_dn"),
                   bundle.getString("changeDirectory_sd"),
                    new Class[] {}),
                method(
                   "currentDirectory",
                   bundle.getString("currentDirectory_dn"),
                   bundle.getString("currentDirectory_sd"),
                    new Class[] {}),
                method(
                   "parentDirectory",
                   bundle.getString("parentDirectory_dn"),
                   bundle.getString("parentDirectory_sd"),
                    new Class[] {}),
                method(
                   "deleteDirectory",
                   bundle.getString("deleteDirectory_dn"),
                   bundle.getString("deleteDirectory_sd"),
                    new Class[] {}),
                method(
                   "createDirectory",
                   bundle.getString("createDirectory_dn"),
                   bundle.getString("createDirectory_sd"),
                   new Class[] {}),
                method(
                   "reset",
                   bundle.getString("reset_dn"),
                   bundle.getString("reset_sd"),
                   new Class[] {}),
                method(
                   "sendSiteCommand",
                   bundle.getString("sendSiteCommand_dn"),
                   bundle.getString("sendSiteCommand_sd"),
                   new Class[] {String.class },
                   getSendSiteCommandParameterDescriptor()),
                method(
                   "sendQuoteCommand",
                   bundle.getString("sendQuoteCommand_dn"),
                   bundle.getString("sendQuoteCommand_sd"),
                   new Class[] {String.class },
                   getSendQuoteCommandParameterDescriptor()),
            };
    
        return result;
    
        }
        catch (Exception e) {
    	// Unexpected exception
    	return super.getMethodDescriptors();
        }
    }
    
}
