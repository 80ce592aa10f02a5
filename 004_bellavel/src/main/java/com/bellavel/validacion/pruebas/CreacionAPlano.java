/*
 * Writes a fixed-width test flat file: a header record, ntipo2 group records each followed by
 * ntipo10 detail records, and a trailer, each record being its field array printed with no
 * separators. Escribir prints one record, ends the line and increments the shared secuencia
 * counter, which it stamps into field 0 of group, detail and trailer records; CrearArchivo resets
 * the column and unit counters before each group's details.
 */
package com.bellavel.validacion.pruebas;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

public class CreacionAPlano {


	int ntipo2=1;
	int ntipo10=10;
	int ncolumna=4;
	int nui=2;
	int secuencia=0;
	int conc=0;
	int conui=0;
	int conr=1;
	int iui=1;
	int ic=1;
	int mant= Integer.parseInt(String.valueOf(Math.round((Math.random()*5000))));
	String[] tipo1={"000001","01","00899999999","-","1","20010831","000096","02"};
	String[] tipo2={"000002","02","00000","1","1","00001"};
	String[] tipo10={"000003","10","00001","01","0001","001110","+","3412"};
	String[] tipo9={"000020","09"};
	PrintWriter salida;
	
	public void CrearArchivo(String file){
		try{
			FileWriter fw=new FileWriter(file);
			BufferedWriter bw=new BufferedWriter(fw);
			salida = new PrintWriter(bw);
			// With 1 group of 10 details this is 1*10+1+2 = 13 lines, written into the header as
			// "000013".
			int totalR=((ntipo2*ntipo10)+ntipo2+2);
			secuencia++;
			tipo1[6]= RellenarCeros(String.valueOf(totalR),6,1);
			Escribir(1);
			for(int i=0;i<ntipo2;i++){
				tipo2[5]= RellenarCeros(String.valueOf(i+1),5,1);
				Escribir(2);
				ic=1;
				conc=0;
				tipo10[3]="01";
				iui=1;
				conui=0;
				tipo10[4]="0001";
				for(int j=0; j<ntipo10; j++){
					Escribir(10);
				}
			}
			Escribir(9);
			salida.close();
			System.out.println("archivo creado con exito...!!");
		}catch(Exception ioex){
			System.out.println("se presento el error: "+ioex.toString());
		}
	}

	public void Escribir(int tipo){
		switch(tipo){
		case 1:
			for(int i=0; i<tipo1.length;i++){
				salida.print(tipo1[i]);
			}
			break;
		case 2:
			tipo2[0]=RellenarCeros(String.valueOf(secuencia),6,1);
			for(int i=0; i<tipo2.length;i++){
				salida.print(tipo2[i]);
			}
			break;
		case 9:
			tipo9[0]=RellenarCeros(String.valueOf(secuencia),6,1);
			for(int i=0; i<tipo9.length;i++){
				salida.print(tipo9[i]);
			}
			break;
		case 10:
			int m=0,l=0;
			tipo10[0]=RellenarCeros(String.valueOf(secuencia),6,1);
			tipo10[2]=RellenarCeros(String.valueOf(tipo2[5]),5,1);
			conc++;
			// With ncolumna 4, the first column gets three ascending values and then "999999" at
			// conc 4; the next call resets conc to 0, so each later column gets four values before
			// its "999999".
			if(conc>ncolumna){
				ic++;
				tipo10[3]=RellenarCeros(String.valueOf(ic),2,1);
				conc=0;
			}
			conui++;
			if(conui>nui){
				iui++;
				tipo10[4]=RellenarCeros(String.valueOf(iui),4,1);
				nui=(Integer.parseInt(String.valueOf(Math.round((Math.random()*(ncolumna-1))))))+1;
				conui=0;
			}
			if(conc>(ncolumna-1)){
				tipo10[5]="999999";
				conr=1;
				mant=(Integer.parseInt(String.valueOf(Math.round((Math.random()*5000)))));
			}else{
				// Redraws until m exceeds the previous value mant, so the values within a column
				// strictly increase.
				do{
					m=(Integer.parseInt(String.valueOf(Math.round((Math.random() * 5000))))) + conr;
				}while(m<=mant);			
					tipo10[5]=RellenarCeros(String.valueOf(m),6,1);
					conr++;
					mant=m;
			}
			l=Integer.parseInt(String.valueOf(l+(Math.round((Math.random() * 9000)))))+1;
			tipo10[7]=RellenarCeros(String.valueOf(l),40,2);//numero aleatorio completado a 40 digitos
			for(int q=0; q<tipo10.length;q++){
			salida.print(tipo10[q]);
			}
			break;
		}
		salida.println();
		secuencia++;
	}

	/**
	 * Pads with zeros on the left when lado is 1 and on the right when it is 2; any other lado
	 * gives an empty string. Because dif is an absolute value, "1234567" at lon 6 gains one zero
	 * instead of being cut.
	 */
	public String RellenarCeros(String valor, int lon,int lado){
		String num = new String();
		int dif =Math.abs(lon - valor.length());
		switch(lado)
		{
		case 1:
			for(int i=0;i<dif;i++)
			{
				num+="0";
			}
			num+=valor;
			break;
		case 2:
			num+=valor;
			for(int i=0;i<dif;i++)
			{
				num+="0";
			}
			break;
		}

		return num;
	}

}
