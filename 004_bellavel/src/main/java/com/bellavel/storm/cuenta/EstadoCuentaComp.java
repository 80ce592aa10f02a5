/*
 * Asks a web service described by a WSDL for an integer result for a nit, a date string and a
 * third string. The WSDL URL is read once from custom_properties when the object is built. Each
 * obtenerEstadoCuenta call checks the date text, builds a new service client and port from that
 * URL, and returns the remote getEstado result.
 */
package com.bellavel.storm.cuenta;

import com.bellavel.services.EstadoCuenta;
import com.bellavel.services.EstadoCuentaService;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.xml.namespace.QName;

public class EstadoCuentaComp {
    
    private String urlWsdl;
    
    public EstadoCuentaComp() {
        cargarProps();
    }
    
    private void cargarProps() {
        // The empty Locale selects the base custom_properties bundle. A missing bundle or key
        // throws MissingResourceException from the constructor.
        ResourceBundle customProps = ResourceBundle.getBundle("custom_properties", new Locale(""));
        urlWsdl = customProps.getString("url.wsdl.cuenta");
    }
    
    public int obtenerEstadoCuenta(String nit, String fc, String inf) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // The parsed Date is discarded. The call only makes the method throw ParseException when
        // fc does not start with a yyyy-MM-dd date, before any network work.
        f.parse(fc);
        System.out.println("[ESTADO CUENTA] CARGANDO URL ...");
        URL url = new URL(urlWsdl);
        System.out.println("[ESTADO CUENTA] INSTANCIANDO SERVICIO ...");
        EstadoCuentaService ecService = new EstadoCuentaService(url, new QName("http://services.example/", "EstadoCuentaService"));
        System.out.println("[ESTADO CUENTA] OBTENIENDO PUERTO ...");
        EstadoCuenta estadoCuenta = ecService.getEstadoCuentaPort();
        System.out.println("[ESTADO CUENTA] EJECUTANDO OPERACION 'getEstado' (" + nit + ", " + fc + ", " + inf + ")...");
        return estadoCuenta.getEstado(nit, fc, inf);
    }
    
}
