/*
 * Generates a test flat text file with one record per line: a type-1 header, ntipo2 type-2 records
 * each followed by ntipo10 type-10 detail records, and a type-9 trailer. Each record is printed
 * from a fixed field template whose fields are overwritten with zero-padded counters and random
 * values. The counters are shared state across Escribir calls, and CrearArchivo resets the
 * per-group ones before each type-2 record.
 */
package com.bellavel.validacion.pruebas;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

public class CreacionAPlano {


	/**
	 * Counters shared by CrearArchivo and Escribir; secuencia numbers every written line.
	 */
	int ntipo2 = 1;
	int ntipo10 = 10;
	int ncolumna = 4;
	int nui=2;
	int secuencia = 0;
	int conc = 0;
	int conui = 0;
	int conr = 1;
	int iui = 1;
	int ic = 1;
	/**
	 * Previous random value, 1..5001; each new detail value must exceed it.
	 */
	int mant = Integer.parseInt(String.valueOf(Math.round(Math.random()*5000)))+1;
	String[] tipo1 = {"000001","01","00899999999","-","1","20010831","000096","02"};
	String[] tipo2 = {"000002","02","00000","1","1","00001"};
	String[] tipo10 = {"000003","10","00001","01","0001","001110","+","3412"};
	String[] tipo9 = {"000020","09"};
	PrintWriter salida;

	public CreacionAPlano() {
		
	}

	/**
	  * Crea archivo de texto.
	  * @param file Nombre completo del Archivo.
	 */
	public void CrearArchivo(String file) {

		try {
			FileWriter fw = new FileWriter(file);
			BufferedWriter bw = new BufferedWriter(fw);
			salida = new PrintWriter(bw);

			secuencia++;
			// Total line count, e.g. 1*10 + 1 + 2 = 13, written into the header as "000013".
			int totalR = (ntipo2*ntipo10)+ntipo2+2;
			tipo1[6] = RellenarCeros(String.valueOf(totalR),6,1);
			Escribir(1); //tipo1
			for(int i=0;i<ntipo2;i++)
			{
				tipo2[5]=RellenarCeros(String.valueOf(i+1),5,1);
				Escribir(2); //tipo2
				ic = 1;
				conc = 0;
				tipo10[3]="01";
				iui=0;
				conui = 0;
				tipo10[4]="0001";
				for(int j =0;j<ntipo10;j++)
				{
					Escribir(10); //tipo10
				}
			}
			Escribir(9); //tipo9
			salida.close();
			System.out.println("archivo creado con exito...!!");
		}
		catch (Exception ioex) {
			System.out.println("se presento el error: "+ioex.toString());
		}
	}

	 /**
	  * Fills the sequence and counters for the given record type, prints its template fields with
	  * no separators, then ends the line and advances secuencia.
	  */
	 public void Escribir(int tipo){

		switch (tipo){

			case 1: for (int i=0;i<tipo1.length;i++) salida.print(tipo1[i]);
					break;

			case 2: tipo2[0]=RellenarCeros(String.valueOf(secuencia),6,1);
					for (int i=0;i<tipo2.length;i++) salida.print(tipo2[i]);
					break;

			case 9: tipo9[0]=RellenarCeros(String.valueOf(secuencia),6,1);
					for (int i=0;i<tipo9.length;i++) salida.print(tipo9[i]);
					break;

			case 10:int m=0;
					int l=0;
					tipo10[0]=RellenarCeros(String.valueOf(secuencia),6,1);
					// Detail records carry the number of their enclosing type-2 group.
					tipo10[2]=RellenarCeros(String.valueOf(tipo2[5]),5,1);
					conc++;
					// After ncolumna records in a column the column code advances, e.g. "01"
					// becomes "02", and the count restarts.
					if (conc>ncolumna) {ic++;tipo10[3]=RellenarCeros(String.valueOf(ic),2,1);conc=0;}

					conui++;
					// The unit code advances after nui records, and nui is then redrawn at random
					// in 1..ncolumna.
					if (conui>nui){iui++;tipo10[4]=RellenarCeros(String.valueOf(iui),4,1);
					nui = Integer.parseInt(String.valueOf(Math.round(Math.random()*(ncolumna-1))))+1;
					conui= 0;}

					// The record that fills a column (count equal to ncolumna) gets "99999999" and
					// resets the running value.
					if (conc > ncolumna-1)
					{
						tipo10[5]="99999999";
						conr  = 1;
						mant = Integer.parseInt(String.valueOf(Math.round(Math.random()*5000)))+1;
					}
					else{
						// Draws again until the value exceeds mant, so values rise within a
						// column.
						do
						{
							m = Integer.parseInt(String.valueOf(Math.round(Math.random()*5000)))+conr+1;
						}while(m<=mant);
						tipo10[5]=RellenarCeros(String.valueOf(m),6,1);
						conr++;
						mant = m;
					}
					// A random 1..9001, right-padded with zeros to 40 characters.
					l = Integer.parseInt(String.valueOf(l+Math.round(Math.random()*9000)))+1;
					tipo10[7]=RellenarCeros(String.valueOf(l),40,2);

					for (int q=0;q<tipo10.length;q++) salida.print(tipo10[q]);
					break;
		}
		salida.println();
		secuencia++;
	}

	/**
	 * lado 1 pads zeros on the left and lado 2 on the right. Any other lado returns an empty
	 * string.
	 */
	public String RellenarCeros(String valor,int lon,int lado){

	    String num=new String();
		// Uses the absolute difference, so a value longer than lon is never truncated: "1234567"
		// with lon 6 becomes "01234567".
		int dif = Math.abs(lon - valor.length());

		switch (lado){

			case 1:
				for (int i=0;i<dif;i++) num=num+"0";
				num=num+valor;
				break;

			case 2:
				num=num+valor;
				for (int i=0;i<dif;i++) num=num+"0";
				break;

		}
		return num;
	}

	}
