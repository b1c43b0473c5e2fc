package com.evrovan.speech.core;

/**
 * Base of the engine's internal callback that fans each event out to the registered callbacks.
 */
public abstract class MagicVoiceEngineCallbackWrap implements MagicVoiceEngineCallback {
}
