/*
 * Publishes the stored process file to Kafka. It locates the file by sequence in the active file
 * system, reads all its bytes into memory, and sends a JSON object with the entity nit, the
 * sequence, a .str name derived from the process file, the Base64 content and the current
 * timestamp.
 */
package com.bellavel.stormserver.componentes;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.bellavel.kafka.client.KafkaManager;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.filesystem.FileSystemComp;
import com.bellavel.stormserver.componentes.filesystem.StrFile;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.apache.commons.io.IOUtils;

public class ComponentePublicarArchivo implements Componente, Cloneable {
	
	/**
	 * One ObjectMapper per instance. Clones share it, since Object.clone copies the reference.
	 */
	private ObjectMapper mapper=new ObjectMapper();
	
    /**
     * Publishes the stored file as JSON to STORM_FILES_TOPIC, keyed by sequence. Errors are printed
     * and passed to contexto.exception, and it always returns 0.
     */
    public int ejecutarComponente(Contexto contexto) throws Exception {
    	try
    	{
    		KafkaManager manager=new KafkaManager();
    		
    		File arcProceso=contexto.getArchivoProceso();
    		String uncompressedName=arcProceso.getName();
    		// Keeps the name up to the first dot. For example, "datos.v2.zip" becomes "datos", so
    		// the name sent is "datos.str".
    		String uncompressedNameNoExt=uncompressedName.split("\\.")[0];
    		String strName=uncompressedNameNoExt+".str";
    		
    		// Lee el archivo desde el sistema de archivos activo
    		
    		FileSystemComp fc=new FileSystemComp(contexto.getConnection());    		
    		String path = fc.getActiveFileSystem();
    		// The stored file is found by the sequence truncated to int, while documentId below
    		// uses the rounded value. For example, 41.6 would read file 41 but send 42.
    		StrFile file=fc.getFileNameInFileSystem(""+((int)contexto.getSecuencia()));
    		byte[] fileContents;
    		try (FileInputStream fin=fc.getFileStream(file, path)) {
    		// The try-with-resources closes the stream even if reading fails.
    		fileContents = IOUtils.toByteArray(fin);
    		}
    		
    		// ISO-8601 timestamp with milliseconds and zone offset, in the JVM default time zone.
    		SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    		
    		long secuencia=Math.round(contexto.getSecuencia());
    		
    		ObjectNode root=mapper.createObjectNode();
    		root.put("companyId", contexto.getNit());
    		root.put("documentId", Long.toString(secuencia));
    		root.put("documentName", strName);
    		root.put("documentContent", Base64.getEncoder().encodeToString(fileContents));
    		root.put("documentDate", fmt.format(new Date()));
    		
    		// The message key and documentId are the same sequence string.
    		manager.publishMessage(Long.toString(secuencia), mapper.writeValueAsString(root), "STORM_FILES_TOPIC");
    		    		
    	}
    	catch(Exception exc)
    	{
    		exc.printStackTrace();
    		contexto.exception(exc);
    	}
        return 0;
    }
    public String getNombreComponente() {
        return "Componente de Publicaci\ufffdn de Archivo";
    }
    public String getDescripcionComponente() {
        return "Componente de Publicaci\ufffdn de Archivo";
    }
    public Object clone() throws CloneNotSupportedException{
        return super.clone();
    }
}
