package com.renvovan.rainbowchat;

/**
 * 一些公共共享的计数或常量等（目前尚无成员）。
 */
public class Const
{
}
