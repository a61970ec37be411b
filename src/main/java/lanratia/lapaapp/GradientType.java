/*
 * Names two gradient kinds as constants, LINEAR and RADIAL.
 */
package lanratia.lapaapp;

public enum  GradientType {
  LINEAR,

  RADIAL
}
