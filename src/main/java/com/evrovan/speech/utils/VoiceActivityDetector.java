/*
 * Detects whether incoming 16-bit PCM contains speech. processFrame appends each chunk to leftover
 * samples and cuts it into overlapping Hamming-windowed frames. Each frame goes through a
 * 512-point FFT, and its smoothed power spectrum is tracked against a running average and a
 * running minimum per bin. Bins whose smoothed average-to-minimum ratio passes a per-band
 * threshold vote in four frequency bands, and frame energy can veto the vote. The verdict is
 * written into the shared context.state. The consumed samples become the output, and samples seen
 * before speech starts are kept as history; readOutput and readHistory copy these out after a
 * processFrame call.
 */
package com.evrovan.speech.utils;

public final class VoiceActivityDetector {
	/**
	 * Counts of voiced and silent frames within the current processFrame call only; both are reset
	 * at its start.
	 */
	private int voicedFrames, silentFrames;
	private double[] window;
	private int log2Size;
	private int fftSize;
	private int[] bitReversed;
	private double[] cosTable, sinTable;
	private double[] powerSpectrum;
	private int lowBandEnd, midBandEnd, highBandEnd; // bands are 0-lowBandEnd,
														// lowBandEnd-midBandEnd,
														// midBandEnd-highBandEnd,highBandEnd-sampleRate/2
	private double lowBandThreshold, midBandThreshold, highBandThreshold,
			upperBandThreshold;
	/**
	 * Weight of the old value in the exponential average of each bin (0.8 old, 0.2 new).
	 */
	private double spectrumSmoothing;
	/**
	 * floorFactor and peakDecay shape how slowly the minimum spectrum rises while it sits below
	 * the average.
	 */
	private double floorFactor;
	private double peakDecay;
	private int frameCount;
	private double[] averageSpectrum, minimumSpectrum, previousSpectrum;
	private double[] snrRatio;
	private double snrSmoothing;
	/**
	 * Number of leading frames averaged into the noise estimate when ph is 1.
	 */
	private int initFrames;
	private double[] smoothingKernel;
	private double[] smoothedSpectrum;
	private int kernelHalfWidth;
	private double[] windowedFrame, realPart, imagPart;
	/**
	 * Frame energy in dB below which a frame counts as silent regardless of the spectral vote.
	 */
	private float threshold;
	/**
	 * inputBuffer holds unprocessed samples, outputBuffer holds the samples consumed by the last
	 * call, and historyBuffer holds up to 10240 samples from before speech began.
	 */
	private short[] inputBuffer, outputBuffer, historyBuffer;
	private int inputLength, outputLength, historyLength;
	/**
	 * pendingSamples is the tail left after the last whole frame; it is moved to the front of
	 * inputBuffer and processed with the next chunk.
	 */
	private int frameLength, frameShift, sampleRate, pendingSamples;

	private int inputBufferMaxLen, historyBufferMaxLen, binCount;
	/**
	 * Shared state read and written at the end of processFrame.
	 */
	private SpeechDetector context;

	/**
	 * frameLength must not exceed 512, because each windowed frame is written into the 512-entry
	 * FFT buffer; entries past frameLength stay zero as padding. Bin k is at k*rate/512 Hz, so
	 * band ends scale with the rate. At 16000 Hz they are bins 64, 128 and 192 out of 257.
	 */
	public VoiceActivityDetector(int rate, int length, int step,
			SpeechDetector recognizer, float th) {
		int i;
		sampleRate = rate;
		frameLength = length;
		frameShift = step;
		// A call whose chunk plus pending samples exceeds this size is dropped unprocessed.
		inputBufferMaxLen = frameLength + 16384;
		inputLength = 0;
		pendingSamples = 0;
		outputLength = 0;
		historyBufferMaxLen = 10240;
		historyLength = 0;
		frameCount = 0;
		spectrumSmoothing = 0.8;
		floorFactor = 0.96;
		peakDecay = 0.995;
		snrSmoothing = 0.99;
		initFrames = 20;
		threshold = th;
		inputBuffer = new short[inputBufferMaxLen];
		outputBuffer = new short[inputBufferMaxLen];
		outputLength = 0;
		historyBuffer = new short[historyBufferMaxLen];
		historyLength = 0;
		window = new double[frameLength];
		// Hamming window sampled at half-sample offsets, (2i+1)/N, so it is symmetric around the
		// frame centre.
		for (i = 0; i < frameLength; i++)
			window[i] = 0.54 - 0.46 * Math.cos((2.0 * i + 1) * 3.1415926
					/ frameLength);
		fftSize = 512;
		binCount = fftSize / 2 + 1;
		lowBandEnd = 2000 * fftSize / sampleRate;
		midBandEnd = 4000 * fftSize / sampleRate;
		highBandEnd = 6000 * fftSize / sampleRate;
		lowBandThreshold = 2.2;
		midBandThreshold = 2.5;
		highBandThreshold = 3.0;
		upperBandThreshold = 4.0;
		bitReversed = new int[fftSize];
		cosTable = new double[fftSize / 2];
		sinTable = new double[fftSize / 2];
		windowedFrame = new double[fftSize];
		realPart = new double[fftSize];
		imagPart = new double[fftSize];
		powerSpectrum = new double[binCount];
		averageSpectrum = new double[binCount];
		minimumSpectrum = new double[binCount];
		previousSpectrum = new double[binCount];
		smoothedSpectrum = new double[binCount];
		snrRatio = new double[binCount];
		for (i = 0; i < binCount; i++)
			snrRatio[i] = 1.0;
		kernelHalfWidth = 8;
		smoothingKernel = new double[2 * kernelHalfWidth + 1];
		// Triangular kernel with weights (i+1)/9 rising to 1.0 at the centre. Edge bins are
		// normalised by the sum of the weights actually used.
		double norm = 1.0 / (kernelHalfWidth + 1);
		for (i = 0; i < kernelHalfWidth; i++) {
			smoothingKernel[i] = (i + 1) * norm;
			smoothingKernel[2 * kernelHalfWidth - i] = (i + 1) * norm;
		}
		smoothingKernel[kernelHalfWidth] = 1.0;
		context = recognizer;
		initTables(); // init bitReversed and tables of sine and cosine
	}

	/**
	 * log2Size is found by doubling until it reaches fftSize (9 for 512). Each index has its 9
	 * bits reversed, so 1 maps to 256 and 2 maps to 128. The twiddle tables cover angles
	 * 2*pi*i/512 for the first half-turn.
	 */
	private void initTables() {
		log2Size = 0;
		int log2_n_wave_buf = 1;
		while (log2_n_wave_buf != fftSize) {
			log2_n_wave_buf *= 2;
			log2Size++;
		}
		for (int i = 0; i < fftSize; i++) {
			bitReversed[i] = 0;
			int rev = i;
			for (int j = 0; j < log2Size; j++) {
				bitReversed[i] = (bitReversed[i] << 1) + (rev & 1);
				rev >>= 1;
			}
		}
		for (int i = 0; i < fftSize / 2; i++) {
			sinTable[i] = Math.sin(i * 6.2831852 / fftSize);
			cosTable[i] = Math.cos(i * 6.2831852 / fftSize);
		}
	}

	public final void processFrame(short[] inp, int len, int ph) {
		if (inp == null || len <= 0)
			return;
		// Frames are taken only while a whole frame fits with room to spare, advancing by
		// frameShift. For example, with no pending samples, len 1600, frameLength 400 and shift
		// 160, frames start at 0 to 1120 (8 frames). The loop then stops at i=1280, leaving 320
		// samples pending and 1280 samples of output.
		inputLength = pendingSamples + len;
		if (inputLength > inputBufferMaxLen)
			return;
		System.arraycopy(inp, 0, inputBuffer, pendingSamples, len);
		voicedFrames = 0;
		silentFrames = 0;
		double energy, frameEnergy;
		int k, from;

		silentFrames = 0;
		voicedFrames = 0;
		double[] bandSpeechRatio = { 0.0, 0.0, 0.0, 0.0 };
		// ////////////////////////////////
		// process frames
		// ////////////////////////////////
		int i = 0;
		while (i + frameLength < inputLength) {
			frameCount++;
			energy = 0.0;
			for (k = 0; k < frameLength; k++) {
				windowedFrame[k] = window[k] * inputBuffer[i + k];
				// Squares of shorts fit in int, since 32768 squared is about 1.07e9. The +1 inside
				// log10 keeps an all-zero frame at 0 dB instead of negative infinity.
				energy += inputBuffer[i + k] * inputBuffer[i + k];
			}
			frameEnergy = 10.0 * Math.log10(energy / frameLength + 1.0); // get frame energy in dB

			// FFT for frame

			// adjust data according to bit-reversed index;
			double[] vr = windowedFrame, zr = realPart, zi = imagPart;
			for (k = 0; k < fftSize; k++) {
				zr[bitReversed[k]] = vr[k];
				zi[bitReversed[k]] = 0.0;
			}
			// In-place iterative radix-2 butterflies over the bit-reversed data. m is the
			// butterfly span, and step is both the number of blocks and the twiddle stride.
			// Multiplying by cos minus i*sin gives the forward transform.
			int m = 1;
			int step = fftSize / 2;
			for (int level = 1; level <= log2Size; level++) {
				int p = 0;
				int q = m + p;
				for (int block = 0; block < step; block++) {
					k = 0;
					double pr, pi;
					for (int j = 0; j < m; j++) {
						pr = zr[q] * cosTable[k] + zi[q] * sinTable[k];
						pi = zi[q] * cosTable[k] - zr[q] * sinTable[k];
						zr[q] = zr[p] - pr;
						zi[q] = zi[p] - pi;
						zr[p] += pr;
						zi[p] += pi;
						p++;
						q++;
						k += step;
					}
					p = q;
					q += m;
				}
				step >>= 1;
				m <<= 1;
			}

			// get power spectrum. Ignore the 0Hz response (DC bias)
			powerSpectrum[0] = 0.0;
			for (k = 1; k < binCount; k++)
				powerSpectrum[k] = (zr[k] * zr[k] + zi[k] * zi[k]);

			// smoothing the power spectrum
			for (k = 1; k < kernelHalfWidth; k++) {
				smoothedSpectrum[k] = 0.0;
				double vp = 0.0;
				for (int j = 0; j <= kernelHalfWidth + k; j++) {
					smoothedSpectrum[k] += powerSpectrum[j]
							* smoothingKernel[j - k + kernelHalfWidth];
					vp += smoothingKernel[j - k + kernelHalfWidth];
				}
				smoothedSpectrum[k] /= vp;
			}
			for (k = kernelHalfWidth; k < binCount - 1 - kernelHalfWidth; k++) {
				smoothedSpectrum[k] = 0.0;
				double vp = 0.0;
				for (int j = k - kernelHalfWidth; j <= kernelHalfWidth + k; j++) {
					smoothedSpectrum[k] += powerSpectrum[j]
							* smoothingKernel[j - k + kernelHalfWidth];
					vp += smoothingKernel[j - k + kernelHalfWidth];
				}
				smoothedSpectrum[k] /= vp;
			}
			for (k = binCount - 1 - kernelHalfWidth; k < binCount - 1; k++) {
				smoothedSpectrum[k] = 0.0;
				double vp = 0.0;
				for (int j = k - kernelHalfWidth; j < binCount; j++) {
					smoothedSpectrum[k] += powerSpectrum[j]
							* smoothingKernel[j - k + kernelHalfWidth];
					vp += smoothingKernel[j - k + kernelHalfWidth];
				}
				smoothedSpectrum[k] /= vp;
			}

			// compute averages; the first frames initialize the noise estimate

			if (ph == 1 && frameCount <= initFrames)
				for (k = 0; k < binCount; k++) {
					averageSpectrum[k] += smoothedSpectrum[k] / initFrames;
					minimumSpectrum[k] += smoothedSpectrum[k] / initFrames;
					previousSpectrum[k] += smoothedSpectrum[k] / initFrames;
				}
			else {

				for (k = 0; k < binCount; k++)
					averageSpectrum[k] = spectrumSmoothing * averageSpectrum[k]
							+ (1.0 - spectrumSmoothing) * smoothedSpectrum[k];

				// compute minimum according to changes (speech)
				for (k = 0; k < binCount; k++)
					if (minimumSpectrum[k] < averageSpectrum[k]) {
						minimumSpectrum[k] = (peakDecay * minimumSpectrum[k] + (1.0 - peakDecay)
								* (averageSpectrum[k] - floorFactor
										* previousSpectrum[k]) / (1.0 - floorFactor));
					} else {
						minimumSpectrum[k] = averageSpectrum[k];
					}

				// smoothed ratio of average to minimum spectrum
				for (k = 0; k < binCount; k++)
					snrRatio[k] = snrSmoothing
							* snrRatio[k]
							+ (1.0 - snrSmoothing)
							* (averageSpectrum[k] / (minimumSpectrum[k] + 2.2204e-16));

				// do decision
				int allVotes = 0, votes;
				for (int br = 0; br < 4; br++)
					bandSpeechRatio[br] = 0.0;
				// Band 0 starts at bin 1 because bin 0 was zeroed. It therefore holds lowBandEnd-1
				// bins, which is why it is later divided by that count.
				for (k = 1; k < lowBandEnd; k++)
					if (snrRatio[k] >= lowBandThreshold)
						bandSpeechRatio[0] += 1;
				for (k = lowBandEnd; k < midBandEnd; k++)
					if (snrRatio[k] >= midBandThreshold)
						bandSpeechRatio[1] += 1;
				for (k = midBandEnd; k < highBandEnd; k++)
					if (snrRatio[k] >= highBandThreshold)
						bandSpeechRatio[2] += 1;
				for (k = highBandEnd; k <= binCount - 2; k++)
					if (snrRatio[k] >= upperBandThreshold)
						bandSpeechRatio[3] += 1;
				votes = 0;
				// The extra vote fires when at least half of all bins above midBandEnd pass their
				// thresholds. At 16000 Hz that is 64 of the 128 bins from 128 to 255.
				if ((bandSpeechRatio[2] + bandSpeechRatio[3])
						/ (binCount - 1 - midBandEnd) >= 0.5)
					votes = 1;
				bandSpeechRatio[0] /= (lowBandEnd - 1);
				bandSpeechRatio[1] /= (midBandEnd - lowBandEnd);
				bandSpeechRatio[2] /= (highBandEnd - midBandEnd);
				// Band 3 is divided by the combined width of bands 2 and 3, not by its own width.
				bandSpeechRatio[3] /= (binCount - 1 - midBandEnd);

				for (int br = 0; br < 4; br++)
					if (bandSpeechRatio[br] >= 0.3)
						allVotes += 1;
				// A frame is silent if it is quiet, or if no band reaches a 30% share and the
				// upper-band vote did not fire.
				if (frameEnergy < threshold
						|| (allVotes == 0 && votes != 1))
					silentFrames++;
				else
					voicedFrames++;
				System.arraycopy(averageSpectrum, 0, previousSpectrum, 0,
						binCount);
			}
			i += frameShift;
		}
		// updating buffer
		pendingSamples = inputLength - i;

		// keep history for the time before speech begin
		if (!context.state.speechStarted) {
			if (historyLength + outputLength > historyBufferMaxLen) {
				int tmp = historyLength + outputLength - historyBufferMaxLen;
				short[] v = new short[historyLength - tmp];
				System
						.arraycopy(historyBuffer, tmp, v, 0, historyLength
								- tmp);
				System.arraycopy(v, 0, historyBuffer, 0, historyLength - tmp);
				System.arraycopy(outputBuffer, 0, historyBuffer,
						historyBufferMaxLen - outputLength, outputLength); // append previous recorded outputBuffer
				historyLength = historyBufferMaxLen;
			} else {
				System.arraycopy(outputBuffer, 0, historyBuffer, historyLength,
						outputLength);
				historyLength += outputLength;
			}
		}

		System.arraycopy(inputBuffer, 0, outputBuffer, 0, inputLength
				- pendingSamples);
		outputLength = inputLength - pendingSamples;

		short[] v = new short[pendingSamples];
		System.arraycopy(inputBuffer, outputLength, v, 0, pendingSamples);
		System.arraycopy(v, 0, inputBuffer, 0, pendingSamples);

		// The call counts as voiced if even one of its frames was voiced.
		boolean voiced = (voicedFrames > 0);
		// Each frame counts 0.01. Turning silent resets the silence time (energy) to this call's
		// length; staying silent adds to it.
		if (context.state.voiced && !voiced) {
			context.state.energy = (voicedFrames + silentFrames) * 0.01;
		} else if (!context.state.voiced && !voiced)
			context.state.energy += (voicedFrames + silentFrames) * 0.01;
		context.state.voiced = voiced;
		// The first voiced call sets speechStarted and endDetected; later voiced calls clear
		// endDetected.
		if (context.state.voiced && !context.state.speechStarted) {
			context.state.endDetected = true;
			context.state.speechStarted = true;
		} else if (context.state.voiced && context.state.speechStarted)
			context.state.endDetected = false;
	}

	/**
	 * Copies the samples consumed by the last processFrame call into out starting at ofs, and
	 * returns how many were copied, or 0 if out is null. out must have room for them. Reading does
	 * not clear the buffer, so repeated reads return the same samples until the next call.
	 */
	public final int readOutput(short[] out, int ofs) {
		int len = 0;
		if (out != null && outputLength > 0) {
			System.arraycopy(outputBuffer, 0, out, ofs, outputLength);
			len = outputLength;
		}
		return len;
	}

	/**
	 * Copies the stored pre-speech samples into out at ofs and returns their count; out must have
	 * room for up to 10240 samples. Reading does not clear the history.
	 */
	public final int readHistory(short[] out, int ofs) {
		int len = 0;
		if (out != null && historyLength > 0) {
			System.arraycopy(historyBuffer, 0, out, ofs, historyLength);
			len = historyLength;
		}
		return len;
	}
}
