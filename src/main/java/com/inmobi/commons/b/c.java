package com.inmobi.commons.b;

/**
 *
 * Captures orientation states of the device.
 *
 */
enum c {
  PORTRAIT(1), REVERSE_PORTRAIT(2), LANDSCAPE(3), REVERSE_LANDSCAPE(4);

  /**
   * A 1-based code from 1 to 4, unlike ordinal(), which starts at 0.
   */
  int hp;

  c(int value){
    this.hp = value;
  }
};
