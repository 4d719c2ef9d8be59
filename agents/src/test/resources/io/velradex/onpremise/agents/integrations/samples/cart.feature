Feature: Cart

  Scenario: Empty cart holds nothing
    Given an empty cart
    Then the cart holds 0 items
