package com.caldario.and;

/**
 * Reporter that the game's scripts hand to ConverMgr.setExceptionReporter.
 */
public interface IExceptionReporter {
}
