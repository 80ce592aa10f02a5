<?xml version="1.0" encoding="UTF-8"?>
<!--
  Processed report XML (root "java", records "reg" or "registro") to an XBRL instance.
  - tip_reg 1 gives the only context: entity = cod_entidad, instant = the date part of
    l_fec_reporta written as yyyy/MM/dd HH:mm:ss.
  - tip_reg 4 gives one fact per cell, named F<num_formato>_B<num_ucaptura>_R<num_renglon>_C<num_columna>.
    The value is texto_rep, or valor_rep when texto_rep is blank. Cells with a sign starting with
    +, - or T and a numeric value are numeric facts in the pure unit; the rest are text facts.
-->
<xsl:stylesheet version="1.0"
    xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:xbrli="http://www.xbrl.org/2003/instance"
    xmlns:str="urn:bellavel:storm:xbrl">

  <xsl:output method="xml" encoding="UTF-8" indent="yes"/>

  <xsl:template match="/">
    <xsl:variable name="reg1" select="/*/*[(local-name()='reg' or local-name()='registro') and number(@tip_reg)=1][1]"/>
    <xbrli:xbrl>
      <xbrli:context id="C1">
        <xbrli:entity>
          <xbrli:identifier scheme="urn:bellavel:storm:nit">
            <xsl:value-of select="format-number(number($reg1/@cod_entidad), '0')"/>
          </xbrli:identifier>
        </xbrli:entity>
        <xbrli:period>
          <xbrli:instant>
            <xsl:value-of select="translate(substring(normalize-space($reg1/@l_fec_reporta), 1, 10), '/', '-')"/>
          </xbrli:instant>
        </xbrli:period>
      </xbrli:context>
      <xbrli:unit id="U1">
        <xbrli:measure>xbrli:pure</xbrli:measure>
      </xbrli:unit>
      <xsl:apply-templates select="/*/*[(local-name()='reg' or local-name()='registro') and number(@tip_reg)=4]"/>
    </xbrli:xbrl>
  </xsl:template>

  <xsl:template match="*">
    <xsl:variable name="valor">
      <xsl:choose>
        <xsl:when test="normalize-space(@texto_rep) != ''">
          <xsl:value-of select="normalize-space(@texto_rep)"/>
        </xsl:when>
        <xsl:otherwise>
          <xsl:value-of select="normalize-space(@valor_rep)"/>
        </xsl:otherwise>
      </xsl:choose>
    </xsl:variable>
    <xsl:variable name="nombre" select="concat('str:F', format-number(number(@num_formato), '0'),
        '_B', format-number(number(@num_ucaptura), '0'),
        '_R', format-number(number(@num_renglon), '0'),
        '_C', format-number(number(@num_columna), '0'))"/>
    <xsl:element name="{$nombre}" namespace="urn:bellavel:storm:xbrl">
      <xsl:attribute name="contextRef">C1</xsl:attribute>
      <xsl:if test="(starts-with(@signo, '+') or starts-with(@signo, '-') or starts-with(@signo, 'T'))
          and string(number($valor)) != 'NaN'">
        <xsl:attribute name="unitRef">U1</xsl:attribute>
        <xsl:attribute name="decimals">INF</xsl:attribute>
      </xsl:if>
      <xsl:value-of select="$valor"/>
    </xsl:element>
  </xsl:template>

</xsl:stylesheet>
