package com.shop;

import io.cucumber.junit.Cucumber;
import org.junit.runner.RunWith;

/** Runs cart.feature with the cucumber-junit runner. */
@RunWith(Cucumber.class)
public class RunCucumberTest {
}
