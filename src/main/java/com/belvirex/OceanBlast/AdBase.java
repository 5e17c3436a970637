package com.belvirex.OceanBlast;

/**
 * 广告基类
 */
public abstract class AdBase
{
}
