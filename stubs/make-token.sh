#!/bin/sh
# Stands in for the VelraDex server's token issuing: prints a JWT-shaped token for the stand-in
# server on this machine. Usage: stubs/make-token.sh [PORT] [CUSTOMER_ID]
# The payload carries the claims the agents read: customerId, subject, x-sl-role and x-sl-server;
# the signature part is a placeholder, as nothing checks it.
port=${1:-8090}
customer=${2:-local-customer}
b64url() { printf '%s' "$1" | base64 | tr -d '\n=' | tr '+/' '-_'; }
header=$(b64url '{"alg":"none","typ":"JWT"}')
payload=$(b64url "{\"customerId\":\"$customer\",\"subject\":\"$customer@agents\",\"x-sl-role\":\"agent\",\"x-sl-server\":\"http://127.0.0.1:$port/api\"}")
printf '%s.%s.%s\n' "$header" "$payload" "stand-in"
