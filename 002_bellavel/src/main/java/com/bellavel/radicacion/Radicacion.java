/*
 * Files a document with a remote radication service. It packs twenty-five values, including the
 * file bytes in arcrad, into a positional argument array. That array goes through an Apache Axis
 * dynamic call to the endpoint URL that ConfiguracionServer provides. callService is the generic
 * invoker: it builds a Service and Call, sets the endpoint and operation name, invokes the call,
 * and turns every failure into a RemoteException. radicarEnFOREST converts the reply object to its
 * string form and hands it back as the filing number.
 */
package com.bellavel.radicacion;

import com.bellavel.stormserver.ConfiguracionServer;

import java.net.URL;
import java.rmi.RemoteException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

public class Radicacion {

        /**
         * Se realiza la radicacion de documentos
         * @return numeroRadicado
         * @throws RemoteException si ocurre un error
         */
        public String radicarEnFOREST(String proceso,
                String tramite,
                String clase,
                String idtido,
                String usuarioRadico,
                String coddep,
                String codfun,
                String numterrem,
                String presentacion,
                String plazo,
                String folios,
                String asunto,
                String observaciones,
                String numrada,
                String anexos,
                String copia,
                String interna,
                byte[] arcrad,
                String nomarch,
                String numter,
                String nomter,
                String tipoidter,
                String dirter,
                String telter,
                String emailter) throws RemoteException {
                Object ret = null;
                Object[] args = null;

                // The array order must match the parameter order the remote operation expects,
                // since no parameter names are set on the call and Axis sends these values by
                // position.
                args = new Object[]{proceso,
                                tramite,
                                clase,
                                idtido,
                                usuarioRadico,
                                coddep,
                                codfun,
                                numterrem,
                                presentacion,
                                plazo,
                                folios,
                                asunto,
                                observaciones,
                                numrada,
                                anexos,
                                copia,
                                interna,
                                arcrad,
                                nomarch,
                                numter,
                                nomter,
                                tipoidter,
                                dirter,
                                telter,
                                emailter};

                ret = callService(ConfiguracionServer.getUrlRadicacionForest(), "radicarEnFOREST", args);
                System.out.println("RET: " + ret);

                // A null reply gives null rather than the text "null"; any other reply is
                // converted with toString.
                return (ret != null ? ret.toString() : null);
        }

        /**
         * Any failure surfaces as RemoteException, including a malformed url from new URL or an
         * error from createCall, so callers handle a single checked exception type.
         */
        public static Object callService(String url, String methodName, Object[] arguments) throws RemoteException {
                try {
                        Service service = new Service();
                        Call call = (Call) service.createCall();

                        call.setTargetEndpointAddress(new URL(url));

                        call.setOperationName(methodName);

                        Object ret = null;

                        ret =  call.invoke(arguments);

                        System.out.println("ret: " + (ret == null ? null : ret.getClass().getName()));

                        System.out.println("Invoco bien !!!");

                        return ret;

                }
                catch (RemoteException e) {

                        // Remote faults are logged and rethrown unchanged so their original
                        // details reach the caller.
                        System.out.println("Servicio  fallo : " + url + "->" + methodName);
                        throw e;
                }
                catch (Throwable e) {

                        System.out.println("Servicio  fallo : " + url + "->" + methodName);
                        e.printStackTrace();
                        // Any other throwable is wrapped with the original as its cause, so its
                        // stack trace stays reachable from the RemoteException.
                        throw new RemoteException("Servicio  fallo : " + url + "->" + methodName, e);
                }
        }


}
