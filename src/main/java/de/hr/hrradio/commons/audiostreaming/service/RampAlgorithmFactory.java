/*
 * Maps each ramp style constant to a newly created instance of the matching RampAlgorithm nested
 * class, so every call returns a fresh object.
 */
package de.hr.hrradio.commons.audiostreaming.service;

public class RampAlgorithmFactory {

  public static RampAlgorithm create(RampAlgorithm.style style) {
    switch (style) {
      case LINEAR: return new RampAlgorithm.Linear();
      case LINEAR_FINE: return new RampAlgorithm.LinearFine();
      case COS2: return new RampAlgorithm.Cos2();
      case COS2_FINE: return new RampAlgorithm.Cos2Fine();
      case LOG_60: return new RampAlgorithm.Log60dB();
      case LOG_60_FINE: return new RampAlgorithm.Log60dBFine();
      case LOG_90: return new RampAlgorithm.Log90dB();
      case LOG_90_FINE: return new RampAlgorithm.Log90dBFine();
      // Any style without a case yields null, which callers must handle.
      default: return null;
    }
  }

}
