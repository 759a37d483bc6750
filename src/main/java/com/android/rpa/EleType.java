/*
 * Enum of three locator kinds, used as ElePath's ET field.
 */
package com.android.rpa;

//	----元素类型:ID,文本,Xpath
public enum  EleType{
    ID,Text,XPath
}
