Feature: Cart

  Scenario: Empty cart holds nothing
    Given an empty cart
    Then the cart holds 0 items

  Scenario: Added item is counted
    Given an empty cart
    When I add an item
    Then the cart holds 2 items
