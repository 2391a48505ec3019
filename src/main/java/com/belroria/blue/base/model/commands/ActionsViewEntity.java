/*
 * Holds eight fields (account and device ids, a command, email, status, vendor id and two dates)
 * with plain getters and setters. equals and hashCode read the same eight fields with null-safe
 * handling, so equal objects hash alike. toString prints each field on its own line. Every field
 * has an object type, so an unset value is null and stays distinct from zero or an empty string.
 */
package com.belroria.blue.base.model.commands;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * Data holder whose fields are all nullable and start as null. Each SerializedName repeats the field's
 * own name.
 */
public class ActionsViewEntity   {
        @SerializedName("accountId")
        public Long accountId = null;

        @SerializedName("command")
        public String command = null;

        @SerializedName("createdAt")
        public Date createdAt = null;

        @SerializedName("deviceId")
        public Long deviceId = null;

        @SerializedName("email")
        public String email = null;

        /**
         * Integer rather than int, so setStatus(null) is accepted and equals treats null and 0 as
         * different.
         */
        @SerializedName("status")
        public Integer status = null;

        @SerializedName("updatedAt")
        public Date updatedAt = null;

        @SerializedName("vendorId")
        public String vendorId = null;

        
        public Long getAccountId() {
                return accountId;
        }
        /**
         * Setters store the argument as given, null included, with no checks.
         */
        public void setAccountId(Long accountId) {
                this.accountId = accountId;
        }

        
        public String getCommand() {
                return command;
        }
        public void setCommand(String command) {
                this.command = command;
        }

        
        public Date getCreatedAt() {
                return createdAt;
        }
        public void setCreatedAt(Date createdAt) {
                this.createdAt = createdAt;
        }

        
        public Long getDeviceId() {
                return deviceId;
        }
        public void setDeviceId(Long deviceId) {
                this.deviceId = deviceId;
        }

        
        public String getEmail() {
                return email;
        }
        public void setEmail(String email) {
                this.email = email;
        }

        
        public Integer getStatus() {
                return status;
        }
        public void setStatus(Integer status) {
                this.status = status;
        }

        
        public Date getUpdatedAt() {
                return updatedAt;
        }
        public void setUpdatedAt(Date updatedAt) {
                this.updatedAt = updatedAt;
        }

        
        public String getVendorId() {
                return vendorId;
        }
        public void setVendorId(String vendorId) {
                this.vendorId = vendorId;
        }

        

        /**
         * Null fields print as the text null, and dates use Date.toString.
         */
        @Override
        public String toString()  {
                StringBuilder sb = new StringBuilder();
                sb.append("class ActionsViewEntity {\n");
                sb.append("  accountId: ").append(accountId).append("\n");
                sb.append("  command: ").append(command).append("\n");
                sb.append("  createdAt: ").append(createdAt).append("\n");
                sb.append("  deviceId: ").append(deviceId).append("\n");
                sb.append("  email: ").append(email).append("\n");
                sb.append("  status: ").append(status).append("\n");
                sb.append("  updatedAt: ").append(updatedAt).append("\n");
                sb.append("  vendorId: ").append(vendorId).append("\n");
                sb.append("}\n");
                return sb.toString();
        }

        /**
         * The exact-class check means a subclass instance never equals an ActionsViewEntity, even
         * with identical fields, which keeps equals symmetric.
         */
        @Override
        public boolean equals(Object o) {
                if (this == o) {
                        return true;
                }
                if (o == null || ActionsViewEntity.class != o.getClass()) {
                        return false;
                }

                ActionsViewEntity actionsViewEntity = (ActionsViewEntity) o;

                // Two fields match when both are null or when equals on the non-null one returns
                // true, and the chain stops at the first mismatch. Dates compare by their
                // millisecond value.
                return (this.accountId == null ? actionsViewEntity.accountId == null : this.accountId.equals(actionsViewEntity.accountId)) &&
                        (this.command == null ? actionsViewEntity.command == null : this.command.equals(actionsViewEntity.command)) &&
                        (this.createdAt == null ? actionsViewEntity.createdAt == null : this.createdAt.equals(actionsViewEntity.createdAt)) &&
                        (this.deviceId == null ? actionsViewEntity.deviceId == null : this.deviceId.equals(actionsViewEntity.deviceId)) &&
                        (this.email == null ? actionsViewEntity.email == null : this.email.equals(actionsViewEntity.email)) &&
                        (this.status == null ? actionsViewEntity.status == null : this.status.equals(actionsViewEntity.status)) &&
                        (this.updatedAt == null ? actionsViewEntity.updatedAt == null : this.updatedAt.equals(actionsViewEntity.updatedAt)) &&
                        (this.vendorId == null ? actionsViewEntity.vendorId == null : this.vendorId.equals(actionsViewEntity.vendorId));
        }

        /**
         * Uses the same fields as equals in the same order, folding each in as 31 times the result
         * plus its hash, with a null adding 0.
         */
        @Override
        public int hashCode() {
                // Starting from 17, a null accountId gives 31*17+0 = 527, and a null command next
                // gives 527*31 = 16337; overflow on later steps wraps as int arithmetic does.
                int result = 17;
                result = 31 * result + (accountId == null ? 0 : accountId.hashCode());
                result = 31 * result + (command == null ? 0 : command.hashCode());
                result = 31 * result + (createdAt == null ? 0 : createdAt.hashCode());
                result = 31 * result + (deviceId == null ? 0 : deviceId.hashCode());
                result = 31 * result + (email == null ? 0 : email.hashCode());
                result = 31 * result + (status == null ? 0 : status.hashCode());
                result = 31 * result + (updatedAt == null ? 0 : updatedAt.hashCode());
                result = 31 * result + (vendorId == null ? 0 : vendorId.hashCode());
                return result;
        }
}
