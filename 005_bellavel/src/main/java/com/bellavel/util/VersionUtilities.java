package com.bellavel.util;

import java.util.Properties;

/**
 * The VersionUtilities class is used to have controlled the compatibility between STORMUser and STORMAdmin 
 * 
 */
public class VersionUtilities 
{
    private static Properties rs;

    /** Obtiene el objeto rs  */
    public static Properties getRs() 
    {
        return rs;
    }

    private static String urlUserFiles=null;
    private static String nameAppFolder=null;
    private static String urlServices=null;
    private static boolean supportBlankForms=false;
    
    private static String stormAdminFilaTotal=null;
    
    static 
    {
        // Starts empty, so every getter returns its default until setRs supplies the client
        // properties.
        rs= new Properties();
    }

    public static boolean useNIT()
    {
        // Defaults to enabled. Only the exact, case-sensitive "true" counts as on; the other flags
        // default to off.
        return rs.getProperty("useNIT", "true").equals("true");
    }
    
    public static boolean useStatus()
    {
        return rs.getProperty("useStatus", "false").equals("true");
    }
    
    public static boolean useLogin()
    {
        return rs.getProperty("useLogin", "false").equals("true");
    }
    
    public static String getNameAppFolder()
    {
        // A value set through the setter wins over the property. Setting null falls back to the
        // property again.
        if (nameAppFolder!=null)
            return nameAppFolder;
        else
            return rs.getProperty("nameAppFolder", "STORMUser");
    }
    
    public static String getUrlServices()
    {
        if (urlServices!=null)
            return urlServices;
        else
            return rs.getProperty("urlServices");
    }
    
    /**
     * Obtiene la url del sitio dnd estan ubicados los documentos de usuario
     * @return la url del sitio dnd estan ubicados los documentos de usuario
     */
    public static String getUrlUserFiles()
    {
        if (urlUserFiles!=null)
            return urlUserFiles;
        else
            return rs.getProperty("urlUserFiles");
    }
    
    //<editor-fold defaultstate="collapsed" desc="VersionValidation">
    /** Obtiene la version mínima soportada */
    public static double getMinVersion()
    {
        return 1.019;
    }

    /** Obtiene la version soportada */
    public static  double getVersion() 
    {
        return 3.7001;
    }
        
    /** Obtiene la versión actual de la propiedad */
    public static String getPropertyVersion() 
    {
        return "3.7001";
    }
    //</editor-fold>
    
    public static String getAliasInforme()
    {
        return rs.getProperty("aliasInforme", "Informe");
    }

    public static String getAliasBNuevo()
    {
        return rs.getProperty("aliasBNuevo", "Nuevo Informe");
    }

    public static String getAliasArea()
    {
        return rs.getProperty("aliasArea", "Area");
    }

    public static String getAliasMsgNoAbre()
    {
        return rs.getProperty("aliasMsgNoAbre", "No se pudo cargar el Informe con los datos suministrados");
    }
    
    public static int getMaxLengthTextCell()
    {
        return 4000;
    }

    public static String getFilaTotal()
    {
        // Call setStormAdminFilaTotal before BaseUserConstants is first used, since that class
        // reads this value only once. The result must parse as an int.
        if (stormAdminFilaTotal!=null)
            return stormAdminFilaTotal;
        else
            return rs.getProperty("stormAdmin.FilaTotal", "99999999");
    }

    public static  void setStormAdminFilaTotal(String aStormAdminFilaTotal)
    {
        stormAdminFilaTotal=aStormAdminFilaTotal;
    }

    /** Configura el objeto rs con las propiedades de la aplicacion cliente  */
    public static void setRs(Properties rs) 
    {
        // Replaces the whole table, so a value stored earlier by setPresicion is lost. Passing
        // null makes every getter throw NullPointerException.
        VersionUtilities.rs = rs;
    }

    
    /**
     * Indica si el modo de registro está habilitado
     *
     * @return si el modo de registro está habilitado o no
     */
    public static boolean isUseRegistro()
    {
        return rs.getProperty("useRegistro","false").equals("true");    
    }

    
    public static  void setUrlUserFiles(String aurlUserFiles) 
    {
        urlUserFiles=aurlUserFiles;
    }

    
    public static  void setNameAppFolder(String aNameAppFolder)
    {
        nameAppFolder=aNameAppFolder;
    }

    
    public static  void setUrlServices(String aUrlServices) 
    {
        urlServices=aUrlServices;
    }

    public static boolean isSupportBlankForms()
    {
        return supportBlankForms;
    }

    public static  void setSupportBlankForms(boolean aSupportBlankForms) 
    {
        supportBlankForms=aSupportBlankForms;
    }
    
    public static int getPresicion()
    {
        // A non-numeric property makes this throw NumberFormatException.
        return Integer.parseInt(rs.getProperty("presicion","2"));
    }
        
    public static void setPresicion(int apresicion)
    {
        // Stored as text in the shared table so getPresicion can parse it back.
        rs.put("presicion", ""+apresicion);
    }

    /**
     * Indica si se debe validar la autenticacion por un servicio web
     * @return si se debe validar la autenticacion por un servicio web
     */
    public static boolean isValidarAutenticacionServicio() 
    {
        // Only "1" enables this check. "true" leaves it off, unlike the other flags.
        return rs.getProperty("stormUser.validarAutenticacionServicio","0").equals("1");
    }

    /**
     * Obtiene la url del servicio de autenticacion
     * @return La url del servicio de autenticacion
     */
    public static String getUrlAutenticacionServicio()
    {
        // Defaults to an empty string rather than null.
        return rs.getProperty("stormUser.urlServicioAutenticacion","");
    }
    
    /**
     * Obtiene la publickey
     * @return La publickey
     */
    public static String getPublicKey()
    {
        return rs.getProperty("stormUser.publicKey","");
    }
    
    public static String getFormatoArchivoSTR()
    {
        return rs.getProperty("stormUser.formatoArchivoSTR","XML");
    }
    
}
