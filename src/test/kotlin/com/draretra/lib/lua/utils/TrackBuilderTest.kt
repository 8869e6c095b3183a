/*
 * Checks TrackBuilder.toJSON's key names and its handling of nulls. The expected JSON holds six
 * keys: the five non-null fields given, plus service_characters read as 0 though no such argument
 * is passed. The three null fields must be absent.
 */
package com.draretra.lib.lua.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class TrackBuilderTest {

  @Test
  fun toJsonWritesTheServiceKeysAndLeavesNullFieldsOut() {
    val json = TrackBuilder(
      serviceProvider = "azure",
      serviceEngine = null,
      serviceName = TrackConstants.ServiceProviderUsageServiceName.Audio_Call,
      serviceChargeType = TrackConstants.ServiceProviderUsageServiceChargeType.Duration,
      serviceScenario = null,
      serviceDuration = 42,
      isSucceed = true,
      errorCode = null,
    ).toJSON()

    assertEquals("azure", json.getString("service_provider"))
    // The Audio_Call constant is expected to be written as "Audio Call".
    assertEquals("Audio Call", json.getString("service_name"))
    assertEquals("Duration", json.getString("service_charge_type"))
    assertEquals(42, json.getInt("service_duration"))
    assertEquals(0, json.getInt("service_characters"))
    assertEquals(true, json.getBoolean("is_succeed"))
    assertFalse(json.has("service_engine"))
    assertFalse(json.has("service_scenario"))
    assertFalse(json.has("error_code"))
    assertEquals(6, json.length())
  }
}
