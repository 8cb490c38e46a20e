/*
 * Declares no members of its own; everything comes from TingBaseModel.
 */
package com.altatro.ting.io.model;

public class TingCategoryModel extends TingBaseModel {
}
